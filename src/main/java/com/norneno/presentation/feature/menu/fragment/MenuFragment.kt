/*
 * Drives the menu screen's view from three server requests and the shared cart. onViewCreated
 * wires the view, subscribes to the cart and clears the stored menu so the next menu response
 * counts as the first. load then sends the menu, delivery-terms and special-offers requests, each
 * with its own callbacks that update their own part of the view. Favourite and cart changes
 * rebuild or redraw the cards from the stored MenuResponse, and onDestroyView drops the view so
 * late answers find null and do nothing.
 */
package com.norneno.presentation.feature.menu.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import app.core.data.model.delivery.DeliveryResponse
import app.core.data.model.menu.MenuResponse
import app.core.data.model.offers.SpecialOffersResponse
import app.core.data.storage.AppState
import app.core.ui.base.activity.BaseActivity
import app.core.ui.base.fragment.BaseFragment
import app.core.ui.feature.menu.adapter.FoodListAdapter
import app.core.ui.feature.offers.adapter.SpecialOffersAdapter
import com.NorneNo.KurskMakPizza.R
import com.norneno.data.dto.foods.CategoryFood
import com.norneno.data.dto.foods.Food
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.domain.App
import com.norneno.domain.CartManager
import com.norneno.domain.food.action.FoodActionHandler
import com.norneno.domain.logging.AppLogger
import com.norneno.domain.managers.DeliveryState
import com.norneno.domain.managers.SumManager
import com.norneno.domain.menu.MenuBuilder
import com.norneno.domain.network.callback.RequestBuilder
import com.norneno.domain.requests.DeliveryRequest
import com.norneno.domain.requests.MenuRequest
import com.norneno.domain.requests.SpecialOffersRequest
import com.norneno.presentation.feature.main.view.MainView
import com.norneno.presentation.feature.menu.view.FoodItemView
import com.norneno.presentation.feature.menu.view.MenuViewImpl
import com.norneno.presentation.feature.modifiers.activity.ModifiersActivity

/**
 * The menu section: the server's menu with the favourites category, its delivery terms or special
 * offers; the food cards put food in the basket.
 */
class MenuFragment : BaseFragment(), FoodItemView.FoodItemListener, FoodActionHandler {
    private val cartManager: CartManager = App.instance.appComponent.cartManager()
    private val sumManager = SumManager()
    /**
     * Nullable because it exists only between onViewCreated and onDestroyView; every use goes
     * through ?.
     */
    private var menuView: MenuViewImpl? = null
    /**
     * The last menu received; null until the first response after the view was made.
     */
    private var menu: MenuResponse? = null
    private val cartListener = object : CartManager.CartListener {
        override fun onCartChanged() {
            // The cards read their counts from the basket again.
            menu?.foods?.forEach { it.clearParameterCount() }
            menuView?.updateBasket(cartManager, sumManager)
            menuView?.notifyFoodChanged(null)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, the activity never asks the fragment for the search action.
        @Suppress("DEPRECATION")
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_menu, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val menuView = view as MenuViewImpl
        this.menuView = menuView
        menuView.setMenuAdapter(FoodListAdapter(this, this, cartManager))
        menuView.setRefreshListener { load() }
        // The cast needs the host activity to hold a MainView with the id main_view; the basket
        // section opens there.
        menuView.setBasketClickListener {
            (requireActivity().findViewById<View>(R.id.main_view) as MainView).setCurrentType(MenuTypeItem.BASKET)
        }
        // Redrawing the options menu reruns onPrepareOptionsMenu, which hides the search action
        // while search is open.
        menuView.setSearchExpandedListener { activity?.invalidateOptionsMenu() }
        menuView.updateBasket(cartManager, sumManager)
        cartManager.addListener(cartListener)
        // A recreated view must have its food adapter set up again, and load does that only when
        // menu is null.
        menu = null
        load()
    }

    override fun onDestroyView() {
        // Removed before the view goes, so cart changes no longer reach a released view.
        cartManager.removeListener(cartListener)
        menuView?.release()
        menuView = null
        super.onDestroyView()
    }

    @Deprecated("Deprecated in Java")
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) = inflater.inflate(R.menu.menu_food, menu)

    @Deprecated("Deprecated in Java")
    override fun onPrepareOptionsMenu(menu: Menu) {
        menu.findItem(R.id.menu_search_action)?.isVisible = menuView?.isSearchVisible() != true
    }

    @Deprecated("Deprecated in Java")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.menu_search_action) return false
        menuView?.setSearchExpanded(true)
        return true
    }

    override fun onDeselected() {
        // Leaving the section collapses the search.
        menuView?.setSearchExpanded(false)
    }

    /** Loads the menu, and the delivery terms and special offers for its header. */
    private fun load() {
        val controller = (requireActivity() as BaseActivity).requestController()
        menuView?.setRefresh(true)
        val menuBuilder = RequestBuilder<MenuResponse>()
        menuBuilder.setSuccessCallback { response ->
            val labels = response.labels.orEmpty()
            // Each food keeps the response labels whose id it lists: with labels 1, 2 and 3 and
            // labelsId [2], it gets label 2 only; a null labelsId gives none.
            response.foods.forEach { food -> food.labels = labels.filter { food.labelsId.orEmpty().contains(it.id) } }
            val first = menu == null
            menu = response
            menuView?.apply {
                hideRefresh()
                showMenu()
                // The adapter is set up once per view; the first load passes false to setFoods and
                // later loads pass true.
                if (first) setupFoodAdapter(this@MenuFragment, buildMenu(), this@MenuFragment, cartManager)
                setFoods(buildMenu(), !first)
                setLabels(labels)
            }
        }
        // Only a menu failure shows the error state; the other two requests just log their
        // failures.
        menuBuilder.setErrorCallback {
            AppLogger.logException(it)
            menuView?.hideRefresh()
            menuView?.showError()
        }
        controller.execute(MenuRequest(), menuBuilder)

        val deliveryBuilder = RequestBuilder<DeliveryResponse>()
        // Each answer fills its own part of the header, whatever the menu request's outcome.
        deliveryBuilder.setSuccessCallback { menuView?.createHeaderView(DeliveryState(it.delivery)) }
        deliveryBuilder.setErrorCallback { AppLogger.logException(it) }
        controller.execute(DeliveryRequest(), deliveryBuilder)

        val offersBuilder = RequestBuilder<SpecialOffersResponse>()
        offersBuilder.setSuccessCallback { menuView?.setSpecialOffers(SpecialOffersAdapter(it.specialOffers)) }
        offersBuilder.setErrorCallback { AppLogger.logException(it) }
        controller.execute(SpecialOffersRequest(), offersBuilder)
    }

    /** The menu tree with the favourites; MenuBuilder changes its categories, so it gets copies. */
    private fun buildMenu(): List<CategoryFood> {
        // Returns no categories until a menu has arrived.
        val menu = menu ?: return emptyList()
        return MenuBuilder().buildMenu(menu.foods, menu.categories.map { it.copy() }.toMutableList(), AppState.favoriteIds()).categories
    }

    override fun isFavorite(id: Int): Boolean = AppState.favoriteIds().contains(id)

    override fun addToFavorites(food: Food): Boolean {
        // Both favourite handlers store the new id set, rebuild the whole menu tree and always
        // report success.
        AppState.setFavoriteIds(AppState.favoriteIds() + food.id)
        menuView?.setFoods(buildMenu(), true)
        return true
    }

    override fun removeFromFavorites(id: Int): Boolean {
        AppState.setFavoriteIds(AppState.favoriteIds() - id)
        menuView?.setFoods(buildMenu(), true)
        return true
    }

    override fun onItemIncremented(food: Food?) {
        food ?: return
        // The food's own count changes first, then the food goes to the cart, and only its card is
        // redrawn.
        food.incParameterCount()
        cartManager.addFood(food)
        menuView?.notifyFoodChanged(food)
    }

    override fun onItemDecremented(food: Food?) {
        food ?: return
        // Follows the same path as the increment, with the count lowered.
        food.decParameterCount()
        cartManager.addFood(food)
        menuView?.notifyFoodChanged(food)
    }

    override fun onModifiersClicked(food: Food?) {
        food ?: return
        // Foods with modifiers are chosen on their own screen, which adds them to the cart itself.
        ModifiersActivity.start(requireActivity(), food)
    }
}
