package common.core.data.api.response

import com.google.gson.annotations.SerializedName
import com.norneno.data.dto.history.Order

/** The client's orders, newest first. */
class OrdersResponse(@SerializedName("orders") val orders: List<Order>?)
