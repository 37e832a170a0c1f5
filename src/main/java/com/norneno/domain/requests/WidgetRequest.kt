package com.norneno.domain.requests

import android.content.Context
import common.core.data.api.response.OrdersResponse

/** The logged-in client's latest orders for the home-screen widget: count of them, after the newest offset. */
class WidgetRequest(context: Context, offset: Int?, count: Int) :
    BaseRequest<OrdersResponse>("GET", "widget", OrdersResponse::class.java) {

    override val query: Map<String, String> = mapOf("offset" to (offset ?: 0).toString(), "count" to count.toString())
}
