/*
 * Gson's target for the delivery answer: delivery info, plus pickup points and payment methods,
 * each of which may be null.
 */
package app.core.data.model.delivery

import com.google.gson.annotations.SerializedName
import com.norneno.data.dto.PickupAddress
import com.norneno.data.dto.delivery.DeliveryInfo
import com.norneno.data.dto.payment.Payment

class DeliveryResponse(
    @SerializedName("delivery") val delivery: DeliveryInfo,
    @SerializedName("pickup_addresses") val pickupAddresses: List<PickupAddress>?,
    @SerializedName("payments") val payments: List<Payment>?
)
