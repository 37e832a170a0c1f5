/*
 * Loads the details of the order whose id is in the arguments and shows them on the
 * HistoryOrderView at the layout's root. The repeat and write-feedback actions are bound only once
 * the order has arrived, so both act on the loaded order. Repeat fetches the current menu, matches
 * each paid line to a dish, sets that dish's parameter, modifiers and count, and adds it to the
 * cart. Both actions close the hosting activity with RESULT_OK and name the main-screen section to
 * open. Every failed request hides loading and shows the same error message.
 */
package core.app.ui.feature.history.details

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.core.data.model.menu.MenuResponse
import app.core.ui.base.activity.BaseActivity
import app.core.ui.screen.feedback.state.FeedbackOrderStore
import com.NorneNo.KurskMakPizza.R
import com.norneno.data.dto.feedback.OrderFeedback
import com.norneno.data.dto.foods.Food
import com.norneno.data.dto.history.CartOrderItem
import com.norneno.data.dto.history.HistoryOfferType
import com.norneno.data.dto.history.Order
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.domain.App
import com.norneno.domain.logging.AppLogger
import com.norneno.domain.network.callback.RequestBuilder
import com.norneno.domain.requests.MenuRequest
import com.norneno.domain.requests.OrderDetailsRequest
import com.norneno.presentation.feature.history.view.HistoryOrderView
import com.norneno.presentation.feature.main.activity.MainActivity

/**
 * The details of the order the "EXTRA_ORDER" argument names. Repeat puts its dishes back into the
 * basket and write feedback leaves the order for the feedback form; both close the screen with the
 * main screen's section to open in the result.
 */
class OrderDetailsFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_order_details, container, false)

    /**
     * This cast fails unless fragment_order_details has a HistoryOrderView at its root.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val detailsView = view as HistoryOrderView
        detailsView.showLoading()
        val builder = RequestBuilder<Order>()
        builder.setSuccessCallback { order ->
            detailsView.hideLoading()
            detailsView.showOrder(order)
            detailsView.setRepeatClick { repeat(order, detailsView) }
            detailsView.setWriteFeedback {
                // The pending order is stored before the activity finishes, so it is already saved
                // when the FEEDBACK result is delivered.
                FeedbackOrderStore.savePendingOrder(OrderFeedback(order.id, order.date))
                finishWith(MenuTypeItem.FEEDBACK)
            }
        }
        builder.setErrorCallback {
            AppLogger.logException(it)
            detailsView.hideLoading()
            detailsView.showMessage(R.string.history_details_error)
        }
        (requireActivity() as BaseActivity).requestController()
            .execute(OrderDetailsRequest(requireArguments().getString(EXTRA_ORDER)!!), builder)
    }

    /** The lines are found in the menu as it is now; a free line, or a dish no longer on it, is left out. */
    private fun repeat(order: Order, detailsView: HistoryOrderView) {
        detailsView.showLoading()
        val builder = RequestBuilder<MenuResponse>()
        builder.setSuccessCallback { menu ->
            val cartManager = App.instance.appComponent.cartManager()
            // Lines carrying any FREE_ITEM offer are skipped, and a null items or offers list
            // counts as empty. Each remaining line adds the first menu food that choose accepts,
            // or nothing when no food matches.
            order.cartOrder?.items.orEmpty()
                .filter { item -> item.offers.orEmpty().none { it.type == HistoryOfferType.FREE_ITEM } }
                .forEach { item -> menu.foods.firstOrNull { choose(it, item) }?.let { cartManager.addFood(it, true) } }
            // Loading is not hidden here because the activity finishes at once. This also happens
            // when no line matched, leaving the cart unchanged.
            finishWith(MenuTypeItem.BASKET)
        }
        builder.setErrorCallback {
            AppLogger.logException(it)
            detailsView.hideLoading()
            detailsView.showMessage(R.string.history_details_error)
        }
        (requireActivity() as BaseActivity).requestController().execute(MenuRequest(), builder)
    }

    /** Whether the line is this food ("Name - parameter"); if so, chooses its parameter, modifiers and count. */
    private fun choose(food: Food, item: CartOrderItem): Boolean {
        // Matching uses the exact text "name - description". For example, food "Margarita" with
        // parameter "30 cm" matches the item "Margarita - 30 cm". No match gives -1.
        val position = food.parameters.orEmpty().indexOfFirst { "${food.name} - ${it.description}" == item.name }
        if (position < 0) return false
        // Set before chosenParameter is read below, so the modifiers searched belong to the
        // matched parameter.
        food.chosenParameterPosition = position
        val modifiers = food.chosenParameter.categoryModifiers.orEmpty().flatMap { it.modifiers.orEmpty() }
        // Each ordered modifier sets the count of the first menu modifier that sameWithModifier
        // pairs it with. Ordered modifiers with no pair are ignored.
        item.modifiers?.forEach { chosen -> modifiers.firstOrNull { it.sameWithModifier(chosen) }?.setFoodCount(chosen.count) }
        // The Food object from the menu response is changed in place before the cart receives it.
        food.parameterCount = item.count
        return true
    }

    private fun finishWith(section: MenuTypeItem) {
        // The caller reads the chosen section from the result under EXTRA_REDIRECT_MENU_ITEM.
        requireActivity().setResult(Activity.RESULT_OK, Intent().putExtra(MainActivity.EXTRA_REDIRECT_MENU_ITEM, section))
        requireActivity().finish()
    }

    companion object {
        private const val EXTRA_ORDER = "EXTRA_ORDER"

        /**
         * The fragment is created without arguments. The caller must add an EXTRA_ORDER string, or
         * onViewCreated fails in requireArguments or at the !!.
         */
        fun newInstance(): Fragment = OrderDetailsFragment()
    }
}
