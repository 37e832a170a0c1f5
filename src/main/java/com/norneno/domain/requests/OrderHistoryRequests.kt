package com.norneno.domain.requests

import com.norneno.data.dto.history.Order
import common.core.data.api.response.OrdersResponse

/** The logged-in client's orders, newest first. */
class OrdersRequest : BaseRequest<OrdersResponse>("GET", "orders", OrdersResponse::class.java)

/** One of the logged-in client's orders. */
class OrderDetailsRequest(orderId: String) : BaseRequest<Order>("GET", "orders/details", Order::class.java) {
    override val query: Map<String, String> = mapOf("order_id" to orderId)
}
