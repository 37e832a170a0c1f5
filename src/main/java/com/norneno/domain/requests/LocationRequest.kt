package com.norneno.domain.requests

import android.content.Context
import core.app.data.network.response.LocationResponse

/** Where the courier bringing this order is now. */
class LocationRequest(context: Context, orderId: String) :
    BaseRequest<LocationResponse>("GET", "orders/location", LocationResponse::class.java) {

    override val query: Map<String, String> = mapOf("order_id" to orderId)
}
