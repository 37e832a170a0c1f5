/*
 * Hosts the app's sections behind a left menu and keeps the data shared by the menu current.
 * onCreate gives the view a fragment factory, the location-change and refresh actions, subscribes
 * to the cart and starts loadData. The settings response stores the server's theme and options in
 * AppState, rebuilds the menu items, shows the basket total, loads the client and, only if no
 * section is open yet, opens the start one. Order events are received only between onStart and
 * onStop, and the login and payment screens answer through onActivityResult.
 */
package com.norneno.presentation.feature.main.activity

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import app.core.data.storage.AppConfig
import app.core.data.storage.AppState
import app.core.data.storage.AuthSettings
import app.core.data.model.settings.SettingsResponse
import app.core.ui.base.activity.BaseActivity
import app.core.ui.base.dialog.positiveButton
import app.core.ui.base.dialog.showDialog
import app.core.ui.base.fragment.BaseFragment
import app.core.ui.screen.main.Navigator
import app.core.utils.MenuTitleUtils
import com.NorneNo.KurskMakPizza.R
import com.norneno.data.dto.Client
import com.norneno.data.dto.leftmenu.LeftMenuBasketItem
import com.norneno.data.dto.leftmenu.LeftMenuItem
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.domain.App
import com.norneno.domain.CartManager
import com.norneno.domain.managers.SumManager
import com.norneno.domain.network.callback.RequestBuilder
import com.norneno.domain.receiver.OrderEventReceiver
import com.norneno.domain.requests.ClientRequest
import com.norneno.domain.requests.SettingsRequest
import com.norneno.presentation.feature.about.fragment.AboutFragment
import com.norneno.presentation.feature.basket.fragment.BasketFragment
import com.norneno.presentation.feature.feedback.fragment.FeedbackFragment
import com.norneno.presentation.feature.history.fragment.HistoryFragment
import com.norneno.presentation.feature.locations.activity.LocationActivity
import com.norneno.presentation.feature.main.view.MainViewImpl
import com.norneno.presentation.feature.menu.fragment.MenuFragment
import com.norneno.presentation.feature.notification.fragment.NotificationsFragment
import com.norneno.presentation.feature.sale.fragment.SalesFragment
import com.norneno.presentation.feature.user.fragment.UserFragment
import com.norneno.presentation.utils.ThemeColorUtils

/**
 * The main screen: the left menu and the section it opened. LocationActivity starts it once a
 * location is stored, with the section a shortcut or the widget asked for.
 */
class MainActivity : BaseActivity(), Navigator {
    private val mainView by lazy { findViewById<MainViewImpl>(R.id.main_view) }
    /**
     * Filled lazily by the factory, so each section's fragment is made once and the same instance
     * returns each time its section opens.
     */
    private val fragments = HashMap<MenuTypeItem, BaseFragment>()
    private val cartManager: CartManager = App.instance.appComponent.cartManager()
    private val sumManager = SumManager()
    /**
     * Registered in onCreate and removed in onDestroy; loadData also calls it directly so the
     * total shows before the cart next changes.
     */
    private val cartListener = object : CartManager.CartListener {
        override fun onCartChanged() = mainView.setBasketCost(sumManager.getSum(cartManager))
    }
    /** The push messages' events while the screen is on: a bonus message is shown. */
    private val orderEventReceiver = object : OrderEventReceiver() {
        // The sections that show orders follow the status on PushEventBus.
        override fun onOrderStatusChanged() {}

        override fun onBonusesExpired(message: String) {
            showDialog(message) { positiveButton {} }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // One fragment per section, so the section left behind is told it was deselected.
        mainView.setFragmentFactory({ type -> fragments.getOrPut(type) { createFragment(type) } }, supportFragmentManager)
        // Tapping the location shown in the menu starts LocationActivity to change it.
        mainView.showLeftMenu(AppConfig.savedDistrict) { LocationActivity.startToChange(this) }
        mainView.setRefreshAction { loadData() }
        cartManager.addListener(cartListener)
        loadData()
    }

    override fun onStart() {
        super.onStart()
        // From Android 13 on, a receiver registered at runtime must declare whether other apps may
        // reach it; RECEIVER_NOT_EXPORTED admits only this app's broadcasts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(orderEventReceiver, orderEventReceiver.createIntentFilter(), RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(orderEventReceiver, orderEventReceiver.createIntentFilter())
        }
    }

    override fun onStop() {
        // Pairs with the registration in onStart, so bonus dialogs open only while the screen is
        // visible.
        unregisterReceiver(orderEventReceiver)
        super.onStop()
    }

    override fun onDestroy() {
        cartManager.removeListener(cartListener)
        super.onDestroy()
    }

    override fun onRestart() {
        super.onRestart()
        // Returning to the stopped screen reloads only when the view asks for it.
        if (mainView.needsReload()) loadData()
    }

    /** Loads what the main screen needs: the theme of the server's settings and the client's name. */
    private fun loadData() {
        mainView.showLoading()
        val builder = RequestBuilder<SettingsResponse>()
        builder.setSuccessCallback {
            // AppState must hold the new settings before the colours are reset and the items are
            // built, since menuItems reads the theme and menu type from it.
            AppState.setThemeSettings(it.theme)
            AppState.setSpecialOfferOptions(it.specialOfferOptions)
            AppState.setBonusesSettings(it.bonuses)
            AppState.setRegionalSettings(it.regionalSettings)
            ThemeColorUtils.resetColor()
            mainView.hideLoading()
            mainView.hideErrorState()
            mainView.setMenuItems(menuItems())
            mainView.refreshMenu()
            cartListener.onCartChanged()
            // The client is fetched only after the settings arrive, and only for an authorised
            // user.
            loadClient()
            // On a refresh a section is already open and stays open; only the first successful
            // load opens the start section.
            if (mainView.getCurrentType() == null) mainView.setCurrentType(startType())
        }
        builder.setErrorCallback {
            mainView.hideLoading()
            // The refresh action set in onCreate reruns loadData from this state.
            mainView.showErrorState()
        }
        requestController().execute(SettingsRequest(), builder)
    }

    private fun loadClient() {
        // Without a login there is nothing to fetch, and the profile title stays as it was.
        if (!AuthSettings.isAuthorized()) return
        val builder = RequestBuilder<Client>()
        builder.setSuccessCallback {
            // The user id is stored in AppConfig, then the name becomes the profile item's title.
            AppConfig.setUserId(it.userId)
            mainView.setProfileTitle(it.name)
        }
        requestController().execute(ClientRequest(), builder)
    }

    private fun menuItems(): List<LeftMenuItem> {
        // With no theme settings stored yet, the items are not bold.
        val bold = AppState.themeSettings()?.boldTextSideMenu ?: false
        fun item(type: MenuTypeItem, title: Int, icon: Int) = LeftMenuItem(type, getString(title), icon, bold)
        // The list order is the menu order; the basket entry is its own item type and takes no
        // MenuTypeItem here.
        return listOf(
            item(MenuTypeItem.MENU, MenuTitleUtils.getTitleRes(AppState.getMenuType()), R.drawable.side_menu),
            item(MenuTypeItem.SALE, R.string.title_sales, R.drawable.side_sale),
            LeftMenuBasketItem(getString(R.string.side_basket), R.drawable.side_basket, bold),
            item(MenuTypeItem.ORDER_HISTORY, R.string.title_order_history, R.drawable.side_history),
            item(MenuTypeItem.NOTIFICATION, R.string.side_notifications, R.drawable.side_notification),
            item(MenuTypeItem.PROFILE, R.string.side_profile, R.drawable.side_profile),
            item(MenuTypeItem.FEEDBACK, R.string.side_feedback, R.drawable.side_feedback),
            item(MenuTypeItem.ABOUT, R.string.side_about, R.drawable.side_about),
            item(MenuTypeItem.LOCATION, R.string.title_change_location, R.drawable.side_location),
            item(MenuTypeItem.PHONE, R.string.side_phone, R.drawable.side_phone)
        )
    }

    /**
     * Only types with a screen get a fragment; LOCATION and PHONE, though listed in the menu, make
     * this throw if the factory is asked for them.
     */
    private fun createFragment(type: MenuTypeItem): BaseFragment = when (type) {
        MenuTypeItem.MENU -> MenuFragment()
        MenuTypeItem.BASKET -> BasketFragment()
        MenuTypeItem.NOTIFICATION -> NotificationsFragment()
        MenuTypeItem.SALE -> SalesFragment()
        MenuTypeItem.ABOUT -> AboutFragment()
        MenuTypeItem.FEEDBACK -> FeedbackFragment()
        MenuTypeItem.PROFILE -> UserFragment()
        MenuTypeItem.ORDER_HISTORY -> HistoryFragment()
        else -> error("$type is no section")
    }

    override fun open(type: MenuTypeItem) {
        // Lets other screens switch the section through Navigator, with the same call loadData
        // uses for the start section.
        mainView.setCurrentType(type)
    }

    /** A shortcut names its section, the widget hands one on; otherwise the menu. */
    private fun startType(): MenuTypeItem {
        // A string extra must be a MenuTypeItem constant name; for example, "SALE" opens the sales
        // section, and an unknown name makes valueOf throw. It takes precedence over the
        // serializable extra.
        intent.getStringExtra(EXTRA_TYPE_ITEM)?.let { return MenuTypeItem.valueOf(it) }
        // No extra, or an extra of another type, falls back to MENU through as?.
        @Suppress("DEPRECATION")
        return intent.getSerializableExtra(EXTRA_REDIRECT_MENU_ITEM) as? MenuTypeItem ?: MenuTypeItem.MENU
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        @Suppress("DEPRECATION")
        super.onActivityResult(requestCode, resultCode, data)
        // After a successful login the profile opens and the client's name is loaded; a cancelled
        // login changes nothing.
        if (requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK) {
            mainView.setCurrentType(MenuTypeItem.PROFILE)
            loadClient()
        }
        // The order is stored before it is paid; the basket is kept until the payment succeeds.
        if (requestCode == REQUEST_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) cartManager.clearCart(true)
            // The dialog shows in either case, with the success or the failure text.
            showDialog(if (resultCode == Activity.RESULT_OK) R.string.basket_payment_success else R.string.basket_payment_failure) { positiveButton {} }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // The view decides from the back stack size whether back only closes the drawer; otherwise
        // the default back runs.
        @Suppress("DEPRECATION")
        if (mainView.canHandleBack(supportFragmentManager.backStackEntryCount)) mainView.closeDrawer() else super.onBackPressed()
    }

    companion object {
        /**
         * Read by startType: a MenuTypeItem name as a string, or the type itself as a
         * serializable.
         */
        const val EXTRA_TYPE_ITEM = "EXTRA_TYPE_ITEM"
        const val EXTRA_REDIRECT_MENU_ITEM = "EXTRA_REDIRECT_MENU_ITEM"
        /** The request code the left menu starts the login with. */
        const val REQUEST_LOGIN = 4
        /** The request code the basket starts the payment page with. */
        const val REQUEST_PAYMENT = 5
    }
}
