/*
 * Renders one order card in the history list: a status chip tinted with the status colour, a
 * prepayment marker, cost, date and pickup text. The action row is delegated to a nested
 * HistoryOrderButtonsView. Expand and map listeners set on the card are passed straight through to
 * that row. The whole card handles the tap, and its details button is switched off as soon as
 * inflation finishes.
 */
package com.norneno.presentation.feature.history.view

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import androidx.annotation.AttrRes

import app.core.utils.bindView

import com.NorneNo.KurskMakPizza.R
import com.norneno.data.dto.history.Order
import com.norneno.domain.helpers.OrderStatusHelper
import com.norneno.presentation.base.view.IconDateTextView
import com.norneno.presentation.base.view.costView.CostTextView
import com.norneno.presentation.base.view.shadowRoundedView.ShadowRoundedView
import app.common.ui.feature.history.adapter.listener.ExpandListener
import app.common.ui.feature.history.formatter.PickupAddressFormatter

class HistoryOrderItemView
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : ShadowRoundedView(context, attrs, defStyleAttr) {

    private val statusView: TextView by bindView(R.id.history_item_status)
    private val prepaymentView: View by bindView(R.id.history_item_prepayment)
    private val costView: CostTextView by bindView(R.id.history_item_cost)
    private val dateView: IconDateTextView by bindView(R.id.history_item_date)
    private val pickupView: IconDateTextView by bindView(R.id.history_item_pickup)
    private val timeButtonsView: HistoryOrderButtonsView by bindView(R.id.history_item_time_buttons)

    // Forwarded to the nested buttons view so that map expand changes reach the list owner.
    var expandListener: ExpandListener? = null
        set(value) {
            timeButtonsView.expandListener = value
            field = value
        }

    var mapClickListener: ((String) -> Unit)? = null
        set(value) {
            timeButtonsView.mapClickListener = value
            field = value
        }

    // Passes straight through. The nested view ignores the call unless the bound order is a
    // courier order.
    fun expandMap(expand: Boolean, animated: Boolean) {
        timeButtonsView.expandMap(expand, animated)
    }

    fun bind(order: Order, clickListener: () -> Unit) {
        // Each bind replaces the click listener, so a reused view never keeps the listener of a
        // previous order.
        setOnClickListener {
            clickListener.invoke()
        }
        prepaymentView.visibility = if (order.prepayment) View.VISIBLE else View.GONE
        val color = OrderStatusHelper.getStatusColor(context, order.status)
        // MULTIPLY keeps the chip background's shape and shading while tinting it with the status
        // colour.
        val colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY)
        statusView.background.colorFilter = colorFilter
        statusView.text = OrderStatusHelper.format(order.status)
        costView.setCost(order.total)
        dateView.setDate(order.date)
        val pickupText = PickupAddressFormatter.format(order)
        pickupView.setText(pickupText)
        // Binding the buttons last runs after onFinishInflate has already disabled the details
        // button, so the card never shows it.
        timeButtonsView.bind(order)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        timeButtonsView.enableDetailsButton = false
    }
}
