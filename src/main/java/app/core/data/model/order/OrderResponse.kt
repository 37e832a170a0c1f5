package app.core.data.model.order

import com.google.gson.annotations.SerializedName
import com.norneno.data.dto.history.Order

/** The order the server stored, and for a payment online the transaction to pay. */
class OrderResponse(
    @SerializedName("order") val order: Order,
    @SerializedName("transaction_id") val transactionId: Int?
)
