package com.norneno.domain.helpers

import android.content.Context
import androidx.annotation.ColorInt
import app.core.utils.getColorCompat
import app.core.utils.getString
import com.NorneNo.KurskMakPizza.R
import com.norneno.data.dto.history.Order
import com.norneno.data.dto.history.OrderStatus

/** What an order's status means: its constant, its name, its colour, and whether the order is still on. */
object OrderStatusHelper {

    /** A status text that names no constant counts as STATUS_NOT, a new order. */
    fun resolveStatus(order: Order): OrderStatus = statusOf(order.status)

    /** An order is active until it is done or cancelled. */
    fun isActive(order: Order): Boolean = resolveStatus(order) !in listOf(OrderStatus.STATUS_CANCELED, OrderStatus.STATUS_IN_DONE, OrderStatus.STATUS_PART_REFUND)

    /** An active order counts down while its ready or delivery time (timestamp_countdown, epoch seconds) is ahead. */
    fun isCountdownRequired(order: Order): Boolean {
        val end = order.timestampCountdown?.toLongOrNull() ?: return false
        return isActive(order) && end * 1000 > System.currentTimeMillis()
    }

    fun format(status: String?): String = getString(
        when (statusOf(status)) {
            OrderStatus.STATUS_NOT -> R.string.order_status_not
            OrderStatus.STATUS_CONFIRMED -> R.string.order_status_confirmed
            OrderStatus.STATUS_CANCELED -> R.string.order_status_canceled
            OrderStatus.STATUS_WAIT_TO_KITCHEN -> R.string.order_status_wait_to_kitchen
            OrderStatus.STATUS_IN_KITCHEN -> R.string.order_status_in_kitchen
            OrderStatus.STATUS_IN_COOKED -> R.string.order_status_in_cooked
            OrderStatus.STATUS_IN_ASSEMBLY -> R.string.order_status_in_assembly
            OrderStatus.STATUS_IN_WAIT_REMADE -> R.string.order_status_in_wait_remade
            OrderStatus.STATUS_IN_READY_TO_TRANSIT -> R.string.order_status_in_ready_to_transit
            OrderStatus.STATUS_IN_TRANSIT -> R.string.order_status_in_transit
            OrderStatus.STATUS_IN_DONE -> R.string.order_status_in_done
            OrderStatus.STATUS_PART_REFUND -> R.string.order_status_part_refund
        }
    )

    /** Cancelled orders are red, finished ones grey, the others in the accent colour. */
    @ColorInt
    fun getStatusColor(context: Context, status: String?): Int = context.getColorCompat(
        when (statusOf(status)) {
            OrderStatus.STATUS_CANCELED -> R.color.colorPrimary
            OrderStatus.STATUS_IN_DONE, OrderStatus.STATUS_PART_REFUND -> R.color.textHint
            else -> R.color.colorAccent
        }
    )

    private fun statusOf(status: String?): OrderStatus =
        OrderStatus.values().firstOrNull { it.name == status } ?: OrderStatus.STATUS_NOT
}
