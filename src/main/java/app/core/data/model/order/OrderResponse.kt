package app.core.data.model.order

import com.google.gson.annotations.SerializedName
import com.norneno.data.dto.history.Order
import com.norneno.data.dto.payment.D3S

/** The order the server stored, and for a payment online the transaction to pay or the 3-D Secure check of Google Pay. */
class OrderResponse(
    @SerializedName("order") val order: Order,
    @SerializedName("transaction_id") val transactionId: Int?,
    @SerializedName("3ds") val d3s: D3S?
)
