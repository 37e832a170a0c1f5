package com.norneno.domain.helpers

import app.core.utils.ResourceUtils
import com.norneno.data.dto.history.Order
import com.norneno.data.dto.history.OrderStatus

object OrderStatusHelper {
    /** An order is on its way until it is done or cancelled; a status the app does not know is not. */
    fun isActive(order: Order): Boolean {
        val status = OrderStatus.values().firstOrNull { it.name == order.status }
        return status != null && status != OrderStatus.STATUS_IN_DONE && status != OrderStatus.STATUS_CANCELED
    }

    /** The status's name for the user (string "order_" + the status in lower case), or "" for an unknown one. */
    fun format(status: String?): String = if (status == null) "" else ResourceUtils.getString("order_" + status.lowercase())
}
