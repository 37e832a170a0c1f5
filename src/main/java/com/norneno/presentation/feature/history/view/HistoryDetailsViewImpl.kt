/*
 * Shows an order's history details: a loading state, title groups, the cart items with a summary
 * of discounts, total and bonuses, the status actions, and buttons for reordering and writing
 * feedback. The caller drives it through HistoryOrderView. showLoading and hideLoading swap the
 * progress view with the content, and showOrder fills the content. Each title group from
 * PickupAddressFormatter is appended to infoGroup in the map's iteration order. The basket and
 * operation groups get extra rows appended right after their own header list. Click handlers are
 * supplied by the caller and simply invoke the given lambda.
 */
package com.norneno.presentation.feature.history.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import androidx.annotation.AttrRes
import androidx.annotation.StringRes
import com.NorneNo.KurskMakPizza.R
import app.common.ui.feature.history.formatter.PickupAddressFormatter
import app.core.ui.base.dialog.positiveButton
import app.core.ui.base.dialog.showDialog
import app.core.utils.bindView
import app.core.utils.formatBonus
import app.core.utils.formatCost
import app.core.utils.getString
import app.core.utils.hide
import app.core.utils.setVisible
import app.core.utils.show
import com.norneno.data.dto.DiscountType
import com.norneno.data.dto.PersonalFields.BASKET
import com.norneno.data.dto.PersonalFields.HISTORY_OPERATION
import com.norneno.data.dto.history.Order
import com.norneno.data.dto.history.OrderAction
import com.norneno.data.dto.history.OrderStatus.STATUS_CANCELED
import com.norneno.data.dto.history.OrderStatus.STATUS_NOT
import com.norneno.data.dto.history.OrderTitleModel
import com.norneno.data.dto.textdata.TextDataModelName.ORDER_BONUSES_ACCRUAL
import com.norneno.data.dto.textdata.TextDataModelName.ORDER_BONUSES_WITHDRAW
import com.norneno.data.dto.textdata.TextDataModelName.ORDER_DISCOUNT
import com.norneno.data.dto.textdata.TextDataModelName.ORDER_DISCOUNT_PICKUP
import com.norneno.data.dto.textdata.TextDataModelName.ORDER_TOTAL
import com.norneno.domain.helpers.OrderStatusHelper
import com.norneno.presentation.base.view.ProgressView
import com.norneno.presentation.base.view.titlelist.TitleListItem
import com.norneno.presentation.base.view.titlelist.TitleListView

class HistoryDetailsViewImpl @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        @AttrRes defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), HistoryOrderView {

    private val progressView by bindView<ProgressView>(R.id.progress_view)
    private val mainGroup by bindView<ScrollView>(R.id.history_details_group)
    private val infoGroup by bindView<LinearLayout>(R.id.history_details_info_group)
    private val reorderView by bindView<View>(R.id.history_details_reorder)
    private val writeFeedbackView by bindView<View>(R.id.history_details_write_feedback)

    private val inflater = LayoutInflater.from(context)

    /**
     * The write-feedback button is left alone here. Its visibility is set only by
     * updateWriteFeedback when an order is shown.
     */
    override fun showLoading() {
        progressView.showLoading()
        mainGroup.hide()
        reorderView.hide()
    }

    override fun hideLoading() {
        progressView.hideLoading()
        mainGroup.show()
        reorderView.show()
    }

    override fun setRepeatClick(action: () -> Unit) {
        reorderView.setOnClickListener { action() }
    }

    override fun setWriteFeedback(action: () -> Unit) {
        writeFeedbackView.setOnClickListener { action() }
    }

    /**
     * Rows are only appended to infoGroup and nothing here removes them, so each call adds another
     * full set of groups.
     */
    override fun showOrder(order: Order) {
        addTitleGroups(PickupAddressFormatter.format(context, order), order)
		updateWriteFeedback(order)
    }

    /**
     * Titles are matched by exact string equality against the localized basket and operation
     * descriptions. A title that matches neither gets only its TitleListView.
     */
    private fun addTitleGroups(titles: Map<String, List<TitleListItem>>, order: Order) {
        val basketTitle = getString(BASKET.getDescription())
        val actionTitle = getString(HISTORY_OPERATION.getDescription())

        for ((title, items) in titles) {
            val titleListView = TitleListView(context)
            titleListView.setTitleAndItems(title, items)

            infoGroup.addView(titleListView)

            // The extra rows land directly under this group because they are added after its
            // TitleListView in the same linear container.
            when (title) {
                basketTitle -> addCartItems(order)
                actionTitle -> addActions(order.actions, titleListView)
            }
        }
    }

    /**
     * When cartOrder or its items are null, no item rows are added, but the summary block is still
     * appended.
     */
    private fun addCartItems(order: Order) {
        for (basketItem in order.cartOrder?.items.orEmpty()) {
            val v = inflater.inflate(R.layout.list_item_basket, infoGroup, false)
            val viewHolder = BasketItemViewHolder(v)
            viewHolder.bind(basketItem)
            infoGroup.addView(v)
        }

        addOrderSummary(order)
    }

    private fun addOrderSummary(order: Order) {
        // Spacer between the cart items and the order summary
        val spacing = View(context)
        val space = context.resources.getDimensionPixelSize(R.dimen.spacing_normal)
        val params = LinearLayout.LayoutParams(0, space)
        spacing.layoutParams = params
        infoGroup.addView(spacing)

        val titleListView = TitleListView(context)
        val items = arrayListOf<OrderTitleModel>()

        val discount = order.cartOrder?.discount
        // A missing discount counts as 0, so no row is added. A value of 10 becomes the
        // discount_format string filled with 10.
        val discountSums = discount?.items ?: 0
        if (discountSums > 0) {
            val model = ORDER_DISCOUNT
            val title = getString(model.hintResId)
            val sum = String.format(getString(R.string.discount_format), discountSums)

            items.add(OrderTitleModel(model, title, sum))
        }

        val cartDiscount = discount?.pickup?.amount
        if (!cartDiscount.isNullOrEmpty()) {
            val discountSum = when (discount?.pickup?.discountType) {
                DiscountType.PERCENT -> String.format(getString(R.string.discount_format), cartDiscount)
                else -> cartDiscount.toDouble().formatCost()
            }

            val model = ORDER_DISCOUNT_PICKUP
            val title = getString(model.hintResId)

            items.add(OrderTitleModel(model, title, discountSum))
        }

        // The total row is added unconditionally, so the summary always has at least this one row.
        val totalSum = order.total.formatCost()
        val model = ORDER_TOTAL
        val title = getString(model.hintResId)

        items.add(OrderTitleModel(model, title, totalSum))
		
        // The status is resolved once and selects the wording for both bonus rows below.
        val status = OrderStatusHelper.resolveStatus(order)

        val accrualSum = order.cartOrder?.bonuses?.accrual?.sum ?: 0.0
        
        // For example, an accrual of 50.0 on a STATUS_CANCELED order gets the canceled accrual
        // title. A zero or missing accrual adds no row.
        if (accrualSum > 0) {
            val titleId = when (status) {
                STATUS_NOT -> R.string.history_details_bonuses_accrual_status_not
                STATUS_CANCELED -> R.string.history_details_bonuses_accrual_status_canceled
                else -> R.string.history_details_bonuses_accrual
            }
            
            val titleTextAccrual = getString(titleId)
            val modelAccrual = ORDER_BONUSES_ACCRUAL
            val sumAccrual = formatBonus(accrualSum)

            items.add(OrderTitleModel(modelAccrual, titleTextAccrual, sumAccrual))
        }

        val withdrawSum = order.cartOrder?.bonuses?.withdraw?.sum ?: 0.0
        
        // This mirrors the accrual branch: the withdraw sum must be above 0, and the status picks
        // between the not, canceled and default titles.
        if (withdrawSum > 0) {
            val titleId = when (status) {
                STATUS_NOT -> R.string.history_details_bonuses_withdraw_status_not
                STATUS_CANCELED -> R.string.history_details_bonuses_withdraw_status_canceled
                else -> R.string.history_details_bonuses_withdraw
            }
            
            val titleTextWithdraw = getString(titleId)
            val modelWithdraw = ORDER_BONUSES_WITHDRAW
            val sumWithdraw = formatBonus(withdrawSum)

            items.add(OrderTitleModel(modelWithdraw, titleTextWithdraw, sumWithdraw))
        }
		

        // A null title yields a headerless list, so these rows read as a continuation of the
        // basket group.
        titleListView.setTitleAndItems(null, items)
        infoGroup.addView(titleListView)
    }

    private fun updateWriteFeedback(order: Order) {
        val status = OrderStatusHelper.resolveStatus(order)

        // The button is shown only when haveFeedback is exactly false and the order is neither
        // STATUS_NOT nor STATUS_CANCELED. A null or true value hides it.
        val show = order.haveFeedback != null
                && order.haveFeedback == false
                && status != STATUS_NOT
                && status != STATUS_CANCELED

        writeFeedbackView.setVisible(show)
    }

    /**
     * The view is the operation group's own TitleListView. It is hidden when there are no actions,
     * so no empty header remains.
     */
    private fun addActions(actions: List<OrderAction>?, view: View) {
        if (actions.isNullOrEmpty()) {
            view.hide()
            return
        }

        val actionIcon = R.drawable.ic_order_action

        // Each action inflates a fresh row. The cast requires history_actions_view's root to be a
        // HistoryActionsView, otherwise it throws ClassCastException.
        actions.forEach { action ->
            val viewItem = inflater.inflate(R.layout.history_actions_view, infoGroup, false)
                    as HistoryActionsView

            viewItem.bind(action, actionIcon)
            infoGroup.addView(viewItem)
        }
    }

    override fun showMessage(@StringRes messageRes: Int) {
        // Shows the resolved message in a dialog whose positive button has an empty action block.
        context.showDialog(getString(messageRes)) { positiveButton {} }
    }
}
