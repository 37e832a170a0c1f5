/*
 * Hosts the main screen inside a sliding drawer: a toolbar with an arrow icon that tracks the
 * drawer, a left menu list, a swipe-to-refresh error state and a container for content fragments.
 * A menu click or setCurrentType goes through handleMenuClick, which closes the drawer and then
 * opens login, runs the location callback, dials the district phone or calls selectMenuType.
 * selectMenuType records the new type at once but posts the toolbar, list selection and fragment
 * swap to a Handler, waiting 450 ms when animated so the drawer can close first. Callers supply
 * the fragment factory and manager, and call showLeftMenu before setMenuItems so the header item
 * exists to be re-added.
 */
package com.norneno.presentation.feature.main.view

import android.content.ActivityNotFoundException
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.AttrRes
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.core.analytics.events.Analytics
import app.core.analytics.events.LocationAnalytics
import app.core.data.storage.AppState
import app.core.data.storage.AuthSettings
import app.core.ui.base.activity.BaseActivity
import app.core.ui.base.dialog.show
import app.core.ui.base.fragment.BaseFragment
import app.core.ui.feature.leftmenu.adapter.LeftMenuAdapter
import app.core.utils.ResourceUtils
import app.core.utils.bindView
import app.core.utils.hide
import app.core.utils.hideKeyboard
import app.core.utils.setVisible
import app.core.utils.show
import app.core.utils.themeColor
import app.core.ui.base.dialog.showDialog
import com.NorneNo.KurskMakPizza.R
import com.norneno.data.dto.leftmenu.LeftMenuBasketItem
import com.norneno.data.dto.leftmenu.LeftMenuItem
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.dto.locations.District
import com.norneno.domain.logging.AppLogger
import com.norneno.presentation.base.view.ProgressView
import com.norneno.presentation.base.view.SlidingDrawerLayout
import com.norneno.presentation.base.view.WebImageView
import com.norneno.presentation.feature.auth.activity.LoginActivity
import com.norneno.presentation.feature.main.activity.MainActivity
import com.norneno.presentation.utils.NavigationHelper
import com.norneno.presentation.utils.ThemeColorUtils
import com.norneno.uikit.recyclerlist.NorneNoRecyclerView

class MainViewImpl @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : SlidingDrawerLayout(context, attrs, defStyleAttr), MainView {

    private val toolbar: Toolbar by bindView(R.id.main_activity_toolbar)
    private val toolbarShadow: View by bindView(R.id.main_activity_toolbar_shadow)
    private val progressView: ProgressView by bindView(R.id.progress_view)
    private val errorLoadingView: View by bindView(R.id.error_loading)
    private val swipeRefreshView: SwipeRefreshLayout by bindView(R.id.main_swipe_refresh)
    private val fragmentContainer: FrameLayout by bindView(R.id.main_fragment_container)
    private val leftMenuRecyclerView: NorneNoRecyclerView by bindView(R.id.recycler_view_left_drawer)
    private val leftMenuImageBackground: WebImageView by bindView(R.id.recycler_view_left_drawer_image_background)

    /**
     * Edit-mode previews use a fixed 100f width instead of the dimension resource.
     */
    private val drawerWidth = if (isInEditMode)
        100f else
        ResourceUtils.getDimensionPx(R.dimen.drawer_width)

    /**
     * Kept from setupToolbar so the drawer listener can move the arrow's progress with the slide
     * offset.
     */
    private var drawerArrowDrawable: DrawerArrowDrawable? = null

    /**
     * Updated as soon as a switch starts, before the delayed fragment swap runs; null until the
     * first selection.
     */
    private var currentType: MenuTypeItem? = null
    /**
     * The one delayed swap posted by selectMenuType; it is cancelled and replaced whenever a newer
     * switch starts, and cancelled when the view detaches.
     */
    private var pendingAction: Runnable? = null

    private var refreshAction: (() -> Unit)? = null
    private var locationAction: (() -> Unit)? = null
    private var fragmentFactory: ((MenuTypeItem) -> BaseFragment)? = null
    private var fragmentManager: FragmentManager? = null

    private var district: District? = null
    /**
     * Built by showLeftMenu and re-added by setMenuItems after each clear.
     */
    private var headerItem: LeftMenuItem? = null
    /**
     * profileItem and basketItem hold the instances found in the last setMenuItems list, so
     * setProfileTitle and setBasketCost change them in place and ask the adapter to redraw them.
     */
    private var profileItem: LeftMenuItem? = null
    private var basketItem: LeftMenuBasketItem? = null

    private val menuAdapter = LeftMenuAdapter()
    private val handler = Handler()

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops a queued fragment swap from touching views or the fragment manager after the view
        // leaves the window.
        pendingAction?.let { handler.removeCallbacks(it) }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Outside previews the host context must be a BaseActivity, or this cast throws.
        if (!isInEditMode) {
            (context as BaseActivity).setSupportActionBar(toolbar)
        }
        setDrawerWidth(drawerWidth)
        setupToolbar()

        // Slide offset drives the hamburger-to-arrow morph, and closing the drawer also hides the
        // soft keyboard.
        drawerListener = object : DrawerListener {
            override fun onDrawerSlide(offset: Float) {
                drawerArrowDrawable?.progress = offset
            }

            override fun onDrawerClosed() {
                this@MainViewImpl.hideKeyboard()
            }
        }
    }

    fun closeMenu() {
        closeDrawer()
    }

    fun refreshMenu() {
        menuAdapter.notifyDataSetChanged()
        applyMenuBackground()
    }

    fun showErrorState() {
        swipeRefreshView.isEnabled = true
        // Pull-to-refresh is only enabled in the error state; with no refresh action the listener
        // is null, so a pull runs nothing.
        swipeRefreshView.setOnRefreshListener(refreshAction?.let(::RefreshAction))

        errorLoadingView.show()
        fragmentContainer.hide()
    }

    fun hideErrorState() {
        swipeRefreshView.isEnabled = false
        swipeRefreshView.setOnRefreshListener(null)

        errorLoadingView.hide()
        fragmentContainer.show()
    }

    fun showLeftMenu(
        selected: District?,
        locAction: (() -> Unit)?
    ) {
        district = selected
        locationAction = locAction

        // Every list click passes animate = true, so its swap waits for the drawer to close.
        menuAdapter.setOnItemClickListener { handleMenuClick(it, true) }

        // The header shows the district name, or an empty title when no district is selected.
        val headerItem = LeftMenuItem(MenuTypeItem.HEADER, selected?.name ?: "", 0)
        this.headerItem = headerItem
        menuAdapter.add(headerItem)

        leftMenuRecyclerView.layoutManager = LinearLayoutManager(context)
        leftMenuRecyclerView.adapter = menuAdapter

        applyMenuBackground()
    }

    fun setMenuItems(data: List<LeftMenuItem>) {
        menuAdapter.clear()
        // The cleared list gets the header back first; the profile and basket references are then
        // taken as the first matching entries of data.
        menuAdapter.add(headerItem)
        basketItem = data.filterIsInstance<LeftMenuBasketItem>().firstOrNull()
        profileItem = data.firstOrNull { MenuTypeItem.PROFILE == it.type }
        menuAdapter.setItems(data)
    }

    fun setFragmentFactory(factory: ((MenuTypeItem) -> BaseFragment)?, manager: FragmentManager?) {
        fragmentFactory = factory
        fragmentManager = manager
    }

    fun setRefreshAction(action: (() -> Unit)?) {
        refreshAction = action
    }

    fun setProfileTitle(title: String?) {
        // A null title falls back to the side_profile string; with no profile item in the last
        // list, nothing happens.
        profileItem?.let { it.title = title ?: ResourceUtils.getString(R.string.side_profile) }
        profileItem?.let { menuAdapter.updateItem(it) }
    }

    fun setBasketCost(cost: Double) {
        basketItem?.let { it.cost = cost }
        basketItem?.let { menuAdapter.updateItem(it) }
    }

    /**
     * The result depends only on whether the drawer is fully open.
     */
    fun canHandleBack(backPress: Int): Boolean = isFullyOpen

    /**
     * Returns true when a switch was started: the type differs. With animate the click is handled
     * for the same type too (the drawer closes), and the swap waits for the drawer.
     */
    override fun setCurrentType(type: MenuTypeItem, animate: Boolean): Boolean =
        (currentType != type).apply {
            // apply returns the comparison itself. For example, calling with BASKET while BASKET
            // is current and animate is true returns false, still closes the drawer, and
            // selectMenuType then exits early.
            if (this || animate) handleMenuClick(type, animate)
        }

    fun getCurrentType(): MenuTypeItem? = currentType

    override fun showLoading() {
        progressView.showLoading()
        // Starting a load hides the error view but leaves the fragment container as it was until
        // hideErrorState shows it.
        errorLoadingView.hide()
    }

    override fun hideLoading() {
        progressView.hideLoading()
        // Stops a pull-to-refresh spinner started through showErrorState's listener.
        if (swipeRefreshView.isRefreshing) swipeRefreshView.isRefreshing = false
    }

    /**
     * True when the last load failed, the content container is gone, or the menu list holds only
     * the header; for example, an item count of 1 means a reload is needed.
     */
    fun needsReload(): Boolean = (errorLoadingView.visibility == View.VISIBLE ||
            fragmentContainer.visibility == View.GONE ||
            menuAdapter.getItemCount() < 2 /* В левом меню нет ни одного пункта, кроме Хэдера */)

    private fun setupToolbar() {
        // The refresh spinner uses the primary color from ThemeColorUtils.
        swipeRefreshView.setColorSchemeColors(ThemeColorUtils.getPrimaryColor(context))

        val drawable = DrawerArrowDrawable(context)
        drawable.color = context.themeColor(R.attr.colorToolbarNavigationIcon)
        toolbar.setNavigationIcon(drawable)
        toolbar.setNavigationOnClickListener({ toggleDrawer() })
        drawerArrowDrawable = drawable
    }

    private fun applyMenuBackground() {
        // Apply theme colors and resources
        val settings = AppState.themeSettings()
        val imageBackground = settings?.backgroundImage
        val blurRadius = settings?.radiusBlur ?: 0
        // Missing settings or a missing color turn into the string "#null", which parseColor
        // rejects; that and any other malformed value fall back to colorPrimary.
        val color = try {
            Color.parseColor("#" + settings?.colorScheme?.sideMenuBackgroundColor)
        } catch (e: IllegalArgumentException) {
            context.themeColor(R.attr.colorPrimary)
        }

        // No image or an empty URL paints the solid color; otherwise the image is center-cropped
        // and blurred by radiusBlur, which is 0 when unset.
        if (imageBackground == null || imageBackground.isEmpty()) {
            leftMenuImageBackground.setImageBackgroundColor(color)
        } else {
            leftMenuImageBackground.imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            leftMenuImageBackground.loadImage(imageBackground, false, blurRadius)
        }
    }

    private fun handleMenuClick(type: MenuTypeItem, animate: Boolean) {
        // The drawer closes on every click, including clicks that do not change the current type.
        closeMenu()
        when (type) {
            // Unauthorized users are sent to LoginActivity with REQUEST_LOGIN, and currentType
            // stays unchanged.
            MenuTypeItem.PROFILE ->
                if (AuthSettings.isAuthorized()) selectMenuType(type, animate)
                else LoginActivity.start(context as BaseActivity, MainActivity.REQUEST_LOGIN)
            MenuTypeItem.BASKET -> {
                Analytics.logBasket()
                selectMenuType(type, animate)
            }
            // Location and phone items only trigger side effects; they never become the current
            // type.
            MenuTypeItem.LOCATION -> {
                LocationAnalytics.logLocation()
                locationAction?.invoke()
            }
            // No call is attempted when no district or phone is set.
            MenuTypeItem.PHONE -> callPhone(district?.phone)
            else -> selectMenuType(type, animate)
        }
    }

    private fun selectMenuType(type: MenuTypeItem, animate: Boolean) {
        // Reselecting the current type leaves the toolbar, list selection and fragment untouched.
        if (currentType == type) return

        // The previous fragment is fetched by calling the factory again with the old type, and is
        // told it was deselected before the new type is stored.
        val prevFragment = getFragmentFor(currentType)
        prevFragment?.onDeselected()

        currentType = type

        // Only the newest switch runs: a swap still waiting from an earlier click is cancelled.
        pendingAction?.let { handler.removeCallbacks(it) }
        pendingAction = RunnableAction {
            toolbarShadow.setVisible(type != MenuTypeItem.MENU)
            // Highlights the first list row with this type; if none matches, row 0, the header, is
            // selected.
            val position = (0 until menuAdapter.itemCount).firstOrNull { menuAdapter.getItem(it).type == type } ?: 0
            menuAdapter.setSelectedPosition(position)
            showFragment(type)
        }

        // Even without animation the swap is posted, so it runs on a later message-loop turn
        // rather than inside this call; with animation, 450 ms lets the drawer finish closing.
        handler.postDelayed(pendingAction!!, (if (animate) 450 else 0).toLong())
    }

    private fun showFragment(type: MenuTypeItem) {
        val fragment = fragmentFactory?.invoke(type)
        fragment?.let {
            val tag = ResourceUtils.tagFor(it)
            // Each swap replaces the container content and goes on the back stack;
            // commitAllowingStateLoss avoids an exception when the activity state is already
            // saved, but the change may then be lost.
            fragmentManager
                ?.beginTransaction()
                ?.replace(R.id.main_fragment_container, it, tag)
                ?.addToBackStack(null)
                ?.commitAllowingStateLoss()
        }
    }

    private fun callPhone(phone: String?) {
        phone?.let {
            try {
                NavigationHelper.call(context, it)
            } catch (e: ActivityNotFoundException) {
                AppLogger.logException(e)
                context.showDialog(ResourceUtils.getString(R.string.error_not_call_applications)) {
                    show {}
                }
            }
        }
    }

    private fun getFragmentFor(type: MenuTypeItem?): BaseFragment? {
        // With no current type this returns null without calling the factory.
        return type?.let { fragmentFactory?.invoke(it) }
    }
}
