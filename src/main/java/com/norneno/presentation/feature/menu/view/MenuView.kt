/*
 * Declares the calls MenuFragment makes on the menu screen's view. In that fragment,
 * setMenuAdapter comes first and setupFoodAdapter runs once per view on the first menu. setFoods
 * follows it and runs again after each favourite change, and release runs when the view is
 * destroyed.
 */
package com.norneno.presentation.feature.menu.view

import app.core.ui.feature.menu.adapter.FoodListAdapter
import app.core.ui.feature.offers.adapter.SpecialOffersAdapter
import com.norneno.data.dto.foods.CategoryFood
import com.norneno.data.dto.foods.Food
import com.norneno.data.dto.foods.Label
import com.norneno.domain.CartManager
import com.norneno.domain.food.action.FoodActionHandler
import com.norneno.domain.managers.DeliveryState
import com.norneno.domain.managers.SumManager

/** The menu screen: categories and food cards, its header, search and basket button. */
interface MenuView {
    fun isSpecialOffersEmpty(): Boolean
    fun isMenuEmpty(): Boolean
    fun updateVisibility()
    fun setSpecialOffers(adapter: SpecialOffersAdapter)
    fun setRefreshListener(onRefresh: () -> Unit)
    fun setRefresh(enable: Boolean)
    fun hideRefresh()
    fun setBasketClickListener(onClick: () -> Unit)
    /**
     * Returns the header built from the delivery state; MenuFragment ignores the return value.
     */
    fun createHeaderView(deliveryState: DeliveryState): HeaderMenuView
    /**
     * applyFilter is false for a view's first food list and true for each later one.
     */
    fun setFoods(foods: List<CategoryFood>, applyFilter: Boolean)
    fun isSearchVisible(): Boolean
    fun notifyFoodChanged(food: Food?)
    fun updateBasket(cartManager: CartManager, sumManager: SumManager)
    fun showError()
    fun showMenu()
    fun setMenuAdapter(adapter: FoodListAdapter?)
    fun setupFoodAdapter(foodClickListener: FoodItemView.FoodItemListener, foods: List<CategoryFood>, actionHandler: FoodActionHandler, cartManager: CartManager)
    fun setLabels(labels: List<Label>?)
    fun setSearchExpandedListener(onChange: (Boolean) -> Unit)
    fun setSearchExpanded(expand: Boolean)
    fun resetMenu()
    fun release()
}
