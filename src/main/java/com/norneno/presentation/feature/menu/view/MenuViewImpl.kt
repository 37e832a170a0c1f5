/*
 * Android screen view for a food menu grid, a horizontal special-offers strip, a delivery header,
 * a basket button and a search mode. Search mode swaps the menu adapter for a search-results
 * adapter on the same recycler. A caller drives it through MenuView: it hands over adapters
 * through setMenuAdapter, setupFoodAdapter and setSpecialOffers, pushes data through setFoods and
 * setLabels, and toggles search through the expanded listener. Text queries and label chips both
 * rewrite filteredFoods in place, and each filter ends with notifyDataSetChanged. viewMode is
 * shared by the span lookup, the scroll listener and setFoods, and updateVisibility is rerun after
 * offers or search state change.
 */
package com.norneno.presentation.feature.menu.view

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.AttrRes
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.core.view.isVisible
import app.core.analytics.events.Analytics
import app.core.data.storage.AppState
import app.core.utils.ResourceUtils
import app.core.utils.appBarBehavior
import app.core.utils.bindView
import app.core.utils.dimenPx
import app.core.utils.formatCost
import app.core.utils.getString
import app.core.utils.hide
import app.core.utils.hideKeyboard
import app.core.utils.isEmpty
import app.core.utils.isNotNullOrEmpty
import app.core.utils.setVisible
import app.core.utils.show
import app.core.utils.spanCount
import app.core.utils.themeColor
import app.core.ui.feature.menu.adapter.FoodLabelAdapter
import app.core.ui.feature.menu.adapter.FoodListAdapter
import app.core.ui.feature.menu.adapter.SearchResultsAdapter
import app.core.ui.feature.menu.entity.HeaderMenuData
import app.core.ui.feature.offers.adapter.SpecialOffersAdapter
import com.NorneNo.KurskMakPizza.R
import com.norneno.data.dto.PickupMode
import com.norneno.data.dto.foods.CategoryFood
import com.norneno.data.dto.foods.Food
import com.norneno.data.dto.foods.Label
import com.norneno.domain.CartManager
import com.norneno.domain.food.action.FoodActionHandler
import com.norneno.domain.managers.DeliveryState
import com.norneno.domain.managers.SumManager
import com.norneno.domain.model.mapper.CategoryFoodMapper
import com.norneno.domain.search.FuzzyMatcher
import com.norneno.presentation.base.view.SearchView
import com.norneno.presentation.base.view.SpacingItemDecoration
import com.norneno.presentation.base.view.layoutManager.FSGridLayoutManager
import com.google.android.material.appbar.AppBarLayout
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Areas:
 *  - menu_header - delivery sum, time, cost, minimum
 *  - menu_search - search input
 *  - menu_search_divider - divider line
 *  - menu_refresh - swipe to refresh
 *  - menu_recycler_view - the menu
 *  - menu_search_labels - list of labels used for search
 *  - menu_basket_button - button to open basket
 */
class MenuViewImpl @JvmOverloads constructor(
  context: Context, attrs: AttributeSet? = null, @AttrRes defStyleAttr: Int = 0
) : CoordinatorLayout(context, attrs, defStyleAttr),
    MenuView {

  private val menuErrorView: View by bindView(R.id.error_loading)

  private val appBarLayout: AppBarLayout by bindView(R.id.menu_appbar)
  private val specialOffersRecycler: RecyclerView by bindView(R.id.menu_special_offers)

  private val menuHeader: HeaderMenuView by bindView(R.id.menu_header)
  private val headerDivider: View by bindView(R.id.menu_search_divider)

  private val searchLabelsRecycler: RecyclerView by bindView(R.id.menu_search_labels)

  private val refreshView: SwipeRefreshLayout by bindView(R.id.menu_refresh)
  private val menuRecycler: RecyclerView by bindView(R.id.menu_recycler_view)
  private val basketButton: BasketButtonView by bindView(R.id.menu_basket_button)
  private val searchView: SearchView by bindView(R.id.menu_search)


  /**
   * allFoods holds the flattened foods from the last updateFoods. filteredFoods is the same list
   * instance handed to SearchResultsAdapter, so it is cleared and refilled, never reassigned.
   */
  private val allFoods = mutableListOf<Food>()
  private val filteredFoods = mutableListOf<Food>()

  private var specialOffersAdapter: SpecialOffersAdapter? = null
  private var menuAdapter: FoodListAdapter? = null
  private var searchLabelsAdapter: FoodLabelAdapter? = null
  private var searchAdapter: SearchResultsAdapter? = null

  /**
   * savedTopOffset and savedScrollPosition are written on entering search and read back on leaving
   * it, so the menu reopens where the user left it.
   */
  private var viewMode: ViewMode = ViewMode.MENU
  private var layoutManager: FSGridLayoutManager? = null
  private var savedTopOffset = 0
  private var savedScrollPosition = 0


  /**
   * viewMode is read on every layout pass, so switching mode changes spans without replacing the
   * lookup. In SEARCH mode every result occupies a single column.
   */
  private val spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int {
      if (viewMode == ViewMode.MENU) {
        // items of view type 102 take a single column, the rest the whole row
        if (menuAdapter?.getItemViewType(position) != FoodListAdapter.FOOD_TYPE) {
          return context.spanCount
        }
      }
      return 1
    }
  }

  private enum class ViewMode {
    MENU, SEARCH
  }

  override fun onFinishInflate() {
    super.onFinishInflate()
    appBarLayout.setBackgroundColor(context.themeColor(R.attr.colorToolbar))
    // While the basket button is visible the list gets bottom padding, so the last rows can scroll
    // clear of it. The padding is removed when the button hides.
    basketButton.visibleListener = {
      menuRecycler.setPadding(
        menuRecycler.paddingLeft,
        menuRecycler.paddingTop,
        menuRecycler.paddingRight,
        if (it) context.dimenPx(R.dimen.bottom_panel_height_with_spacing) else 0
      )
    }
    setupSearchView()

    specialOffersRecycler.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    specialOffersRecycler.addItemDecoration(
      SpacingItemDecoration(
        0, 0, 0, context.dimenPx(R.dimen.special_offer_spacing)
      )
    )
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    val adapter = menuRecycler.adapter
    // The first visible item is read before the adapter and layout manager are replaced, then
    // scrolled back to once the grid uses the new configuration's spanCount.
    val firstVisiblePosition = layoutManager?.findFirstVisibleItemPosition() ?: 0
    // re-attach the adapter so items are laid out for the new configuration
    menuRecycler.adapter = null
    menuRecycler.adapter = adapter
    setupLayoutManager()
    menuRecycler.scrollToPosition(firstVisiblePosition)
    updateVisibility()
    specialOffersAdapter?.notifyDataSetChanged()
  }

  private fun setupSearchView() {
    // A non-empty query clears the label selection, so a chip filter and a text filter are not
    // both shown as active.
    searchView.onQueryTextChanged = {
      if (it.isNotEmpty()) searchLabelsAdapter?.clearSelection()

      filterFoods(it)
    }
    searchView.setDividerVisible(false)
  }

  private val isSpecialOffersAllowed: Boolean
    get() = AppState.isSpecialOffersEnabled()

  /**
   * Each call builds a new grid manager, so the column count follows the current
   * context.spanCount. The field is what setFoods and onConfigurationChanged query for the first
   * visible item.
   */
  private fun setupLayoutManager() {
    val columns = context.spanCount
    layoutManager = FSGridLayoutManager(context, columns).also {
      it.spanSizeLookup = spanSizeLookup
    }
    menuRecycler.layoutManager = layoutManager
  }

  override fun isSpecialOffersEmpty(): Boolean {
    // With no offers adapter set, the strip counts as empty.
    return (specialOffersAdapter?.itemCount ?: 0) <= 0
  }

  override fun isMenuEmpty(): Boolean {
    // With no menu adapter set this returns false, because only an explicit true from isEmpty
    // counts.
    return menuAdapter?.isEmpty() == true
  }

  /**
   * If offers are allowed, non-empty and search is hidden, the strip is shown and the header
   * hidden. If offers are disallowed, the header is always shown. If offers are allowed but empty,
   * the header shows only outside search. The divider follows the header, or shows during search
   * when the label list is not empty.
   */
  override fun updateVisibility() {
    specialOffersRecycler.setVisible(
      isSpecialOffersAllowed && !isSpecialOffersEmpty() && !isSearchVisible()
    )
    menuHeader.setVisible(
      !isSpecialOffersAllowed || (isSpecialOffersEmpty() && !isSearchVisible())
    )
    menuHeader.setIsHeaderView(!isSpecialOffersAllowed || isSpecialOffersEmpty())
    headerDivider.setVisible(
      menuHeader.isVisible || (isSearchVisible() && searchLabelsAdapter?.isEmpty() == false)
    )
  }

  override fun setSpecialOffers(adapter: SpecialOffersAdapter) {
    specialOffersRecycler.adapter = adapter
    specialOffersAdapter = adapter
    updateVisibility()
  }

  override fun setRefreshListener(onRefresh: () -> Unit) {
    refreshView.setOnRefreshListener { onRefresh() }
  }

  override fun setRefresh(enable: Boolean) {
    refreshView.isRefreshing = enable
  }

  override fun hideRefresh() {
    refreshView.isRefreshing = false
  }

  override fun setBasketClickListener(onClick: () -> Unit) {
    basketButton.setOnClickListener(ClickHandler(onClick))
  }

  override fun createHeaderView(deliveryState: DeliveryState): HeaderMenuView {
    // The same data is bound twice: to the header already in the app bar, and to a newly inflated
    // copy flagged as non-header that is returned for the caller to place.
    val headerData = createHeaderData(deliveryState)
    menuHeader.bind(headerData)
    val headerView =
      LayoutInflater.from(context).inflate(
        R.layout.header_menu_view,
        null
      ) as HeaderMenuView
    headerView.bind(headerData)
    headerView.setIsHeaderView(false)
    return headerView
  }

  override fun setFoods(foods: List<CategoryFood>, applyFilter: Boolean) {
    // The item count and the first visible view are captured before appending, so the scroll can
    // be shifted by however many rows were added.
    val initialMenuItemCount = menuAdapter?.itemCount ?: 0

    val firstVisiblePosition = layoutManager?.findFirstVisibleItemPosition() ?: 0
    val firstVisibleView = layoutManager?.findViewByPosition(firstVisiblePosition)

    menuAdapter?.appendItems(foods)
    val addedItemCount = (menuAdapter?.itemCount ?: 0) - initialMenuItemCount

    val scrollToPosition = firstVisiblePosition + addedItemCount
    // Example: first visible position 10, count grows from 40 to 41, so it scrolls to 11 at that
    // view's top minus its top margin and the list padding. The visible row stays put on screen.
    // Appends of two or more rows, and appends in search mode, skip this correction.
    if (scrollToPosition >= 0 && viewMode != ViewMode.SEARCH && addedItemCount < 2) {
      val lp = firstVisibleView?.layoutParams as? MarginLayoutParams
      val margin = (lp?.topMargin ?: 0) + menuRecycler.paddingTop
      layoutManager?.scrollToPositionWithOffset(
        scrollToPosition,
        (firstVisibleView?.top ?: 0) - margin
      )
    }

    // applyFilter also rebuilds the search lists from the same data.
    if (applyFilter) updateFoods(foods)
  }

  override fun isSearchVisible(): Boolean {
    return searchView.isShown
  }

  override fun notifyFoodChanged(food: Food?) {
    // A non-null food is updated in place in the menu adapter, and null triggers a full menu
    // refresh. The search adapter, when present, is fully refreshed in both cases.
    var updated = false

    if (food != null) {
      menuAdapter?.updateFood(food)
      updated = true
    }

    if (!updated) {
      menuAdapter?.notifyDataSetChanged()
    }
    searchAdapter?.notifyDataSetChanged()
  }

  private fun updateFoods(foods: List<CategoryFood>) {
    // Food lists are flattened through CategoryFoodMapper, then filteredFoods is reset to
    // everything. A non-empty current query is re-applied, so an open text search survives a data
    // reload.
    allFoods.clear()
    allFoods.addAll(CategoryFoodMapper.map(foods))

    filteredFoods.clear()
    filteredFoods.addAll(allFoods)
    searchAdapter?.notifyDataSetChanged()

    if (searchView.query.isNotEmpty()) filterFoods(searchView.query)
  }

  override fun updateBasket(
    cartManager: CartManager,
    sumManager: SumManager
  ) {
    basketButton.bind(cartManager, sumManager)
  }

  override fun showError() {
    menuRecycler.hide()
    menuErrorView.show()
  }

  override fun showMenu() {
    menuRecycler.show()
    menuErrorView.hide()
  }

  override fun setMenuAdapter(adapter: FoodListAdapter?) {
    if (adapter == null) return
    // The item animator is turned off. The scroll listener hides the keyboard and drops focus when
    // the user starts dragging search results while the search field is focused.
    menuAdapter = adapter
    menuRecycler.adapter = menuAdapter
    setupLayoutManager()
    menuRecycler.itemAnimator = null

    menuRecycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
      override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (viewMode == ViewMode.SEARCH) {
          if (newState == RecyclerView.SCROLL_STATE_DRAGGING && searchView.editView.isFocused) {
            searchView.editView.clearFocus()
            searchView.editView.hideKeyboard()
          }
        }
      }
    })
  }

  override fun setupFoodAdapter(
    foodClickListener: FoodItemView.FoodItemListener,
    foods: List<CategoryFood>,
    actionHandler: FoodActionHandler,
    cartManager: CartManager
  ) {
    // updateFoods runs first, so filteredFoods is already filled when the search adapter is built
    // around it.
    updateFoods(foods)
    searchAdapter = SearchResultsAdapter(
      foodClickListener, filteredFoods, actionHandler, cartManager
    )
  }

  override fun setLabels(labels: List<Label>?) {
    // Null labels leave the current list untouched. The adapter, layout manager and spacing are
    // set up on the first non-null call only; later calls just replace the items.
    if (labels == null) return
    if (searchLabelsAdapter == null) {
      searchLabelsAdapter = FoodLabelAdapter { filterFoodsByLabel(it) }
      searchLabelsRecycler.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
      searchLabelsRecycler.adapter = searchLabelsAdapter
      searchLabelsRecycler.itemAnimator = null

      val spacing = resources.getDimensionPixelOffset(R.dimen.spacing_big_half)
      searchLabelsRecycler
        .addItemDecoration(SpacingItemDecoration(spacing, 0, 0, spacing))
    }
    searchLabelsAdapter?.setItems(labels)
  }

  /**
   * Show food contains chosen label
   */
  private fun filterFoodsByLabel(label: Label?) {
    // The text query is cleared first, so label and text filters are never combined. A null label
    // restores the full list; otherwise only foods whose labels contain it are kept.
    searchView.query = ""
    filteredFoods.clear()
    if (label == null) {
      filteredFoods.addAll(allFoods)
    } else {
      filteredFoods.addAll(allFoods.filter { food -> food.labels.contains(label) }.toList())
    }

    searchAdapter?.notifyDataSetChanged()
  }

  override fun setSearchExpandedListener(onChange: (Boolean) -> Unit) {
    searchView.onExpandedChanged = {
      onChange.invoke(it)
      setSearchMode(it)
    }
  }

  /**
   * Menu can show search results
   */
  private fun setSearchMode(enable: Boolean) {
    // viewMode is set before any adapter swap, so the span lookup already answers for the new
    // mode. Entering search saves the app bar offset and first visible position, shows labels only
    // if some exist, shows results from the top and disables pull-to-refresh. Leaving restores the
    // offset and position and re-enables refresh.
    viewMode = if (enable) ViewMode.SEARCH else ViewMode.MENU
    if (enable) {
      val behavior = appBarLayout.appBarBehavior()
      savedTopOffset = behavior?.topAndBottomOffset ?: 0
      searchLabelsRecycler.setVisible(searchLabelsAdapter?.labels?.isNotNullOrEmpty() == true)
      savedScrollPosition =
        (menuRecycler.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() ?: 0
      menuRecycler.adapter = searchAdapter
      menuRecycler.scrollToPosition(0)

      refreshView.isEnabled = false
      refreshView.isRefreshing = false
    } else {
      val behavior = appBarLayout.appBarBehavior()
      behavior?.topAndBottomOffset = savedTopOffset
      searchLabelsRecycler.hide()
      menuRecycler.adapter = menuAdapter
      menuRecycler.scrollToPosition(savedScrollPosition)

      refreshView.isEnabled = true
    }
    updateVisibility()
  }

  override fun setSearchExpanded(expand: Boolean) {
    searchView.setExpanded(expand)
  }

  /**
   * Filter results based on search text, top results on 1-st position
   */
  fun filterFoods(query: String?) {
    // Queries shorter than two characters show every food. Otherwise each food's fuzzyDistance is
    // overwritten on the shared Food object, only scores above 1 are kept, and the highest score
    // comes first. Example: scores 5, 1 and 3 give the order 5, 3, and the food scoring 1 is
    // dropped.
    filteredFoods.clear()

    if (query.isNullOrEmpty() || query.length < 2) filteredFoods.addAll(allFoods)
    else {
      val locale = Locale.getDefault()
      filteredFoods.addAll(allFoods.map { i ->
        i.fuzzyDistance = FuzzyMatcher.distance(i.name, query, locale)
        i
      }.filter { it.fuzzyDistance > 1 }
        .sortedByDescending { it.fuzzyDistance })
    }
    searchAdapter?.notifyDataSetChanged()
  }

  override fun resetMenu() {
    menuAdapter?.reset()
  }

  override fun release() {

  }

  private fun createHeaderData(deliveryState: DeliveryState): HeaderMenuData {
    // In pickup mode the minimum comes from the regional pickup settings, falling back to 0.0 when
    // they are missing; otherwise it comes from the delivery info.
    val isPickup = AppState.pickupMode() == PickupMode.PICKUP
    val regionalSettings = AppState.regionalSettings()
    val minSum = if (isPickup) regionalSettings?.pickupSettings?.minSum
      ?: 0.0 else deliveryState.info().minSum()
    val isDeliveryUnavailable = !deliveryState.isDeliveryAvailable
    val freeDeliverySum = deliveryState.info().freeDeliverySum()
    val deliverySum = deliveryState.info().price().formatCost()
    val isDeliveryFree = isDeliveryFree(deliveryState, freeDeliverySum, minSum)
    val isDelivery = !isPickup

    // When delivery counts as free the title is the localized free label; otherwise it is the
    // formatted delivery price.
    val deliveryTitle = if (isDeliveryFree) getString(
      R.string.general_free
    ) else deliverySum.toString()
    // The free-delivery sum is shown only when it is above zero, delivery is not free and the mode is
    // not pickup.
    val isDeliveryCost = freeDeliverySum > 0 && !isDeliveryFree && !isPickup
    return HeaderMenuData(
      minSum, isPickup, formatDeliveryTime(deliveryState), !isDeliveryUnavailable, deliveryTitle,
      isDelivery, freeDeliverySum, isDeliveryCost
    )
  }

  private fun formatDeliveryTime(deliveryState: DeliveryState): String {
    // Example: 45 minutes gives "45" plus the minute word. 150 minutes gives 0 days, so the hour
    // form "2 … 30 …" is used. 3000 minutes gives floor(3000/1440) = 2, so the days plural is
    // used.
    val minute = getString(R.string.header_menu_minute)
    val minutes = deliveryState.info().deliveryMinutes()
    if (minutes <= 90) return "${minutes} $minute"
    else {
      val days = Math.floor(minutes / (60.0 * 24.0)).roundToInt()
      if (days > 0) return ResourceUtils.getPlural(R.string.plurals_days_few, days, days)
      val hour = getString(R.string.header_menu_hour)
      return "${minutes / 60} $hour ${minutes % 60} $minute"
    }
  }

  /**
   * Whether delivery is shown as free
   */
  private fun isDeliveryFree(
    deliveryState: DeliveryState,
    freeDeliverySum: Double,
    minSum: Double
  ): Boolean {
    // Example: no free-delivery option always means true. With the option, a threshold of 500
    // against a minimum of 700 gives true, because the minimum already reaches it. A threshold of
    // 1000 against 700 gives false, and a threshold of 0 gives false.
    return !deliveryState.info().hasFreeDelivery() || (!(freeDeliverySum > minSum) && freeDeliverySum != 0.0)
  }


  /**
   * Every basket click is logged to analytics before the callback runs. With a null callback, the
   * click is only logged.
   */
  private class ClickHandler(private val onClick: (() -> Unit)?) : View.OnClickListener {

    override fun onClick(v: View?) {
      Analytics.logBasketClick()
      onClick?.invoke()
    }

  }
}
