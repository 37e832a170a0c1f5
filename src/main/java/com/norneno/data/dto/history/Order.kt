/*
 * Holds one past order as returned in order history JSON, mapped field by field by Gson through
 * the SerializedName keys, several of which differ from the property names: map becomes courier,
 * greeting_card becomes postcard, feedback becomes haveFeedback. Nested CartOrder, PickupAddress
 * and a list of OrderAction entries travel inside it, and the whole object is Serializable so it
 * can be stored or passed as one unit.
 */
package com.norneno.data.dto.history

import com.norneno.data.dto.PickupAddress
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Date

/**
 * Only total and prepayment are non-null primitives; when Gson builds the object without calling
 * this constructor, a missing key leaves them at 0.0 and false. Java serialization of an Order
 * fails unless CartOrder and PickupAddress are Serializable as well.
 */
data class Order(
    @SerializedName("id") val id: String?,
    @SerializedName("order_number") val number: String?,
    @SerializedName("cart") val cartOrder: CartOrder?,
    @SerializedName("total") val total: Double,
    @SerializedName("map") val courier: Boolean?, // достававка курьером
    @SerializedName("sender_name") val name: String?,
    @SerializedName("sender_phone") val phone: String?,
    @SerializedName("recipient_name") val recipientName: String?,
    @SerializedName("recipient_phone") val recipientPhone: String?,
    @SerializedName("street") val street: String?,
    @SerializedName("zip_code") val zipCode: String?,
    @SerializedName("address_line_1") val addressLine1: String?,
    @SerializedName("address_line_2") val addressLine2: String?,
    @SerializedName("home") val home: String?,
    @SerializedName("housing") val housing: String?,
    @SerializedName("entrance") val entrance: String?,
    @SerializedName("entrance_code") val entranceCode: String?,
    @SerializedName("floor") val floor: String?,
    @SerializedName("apartment") val apartment: String?,
    @SerializedName("change") val change: String?,
    @SerializedName("persons") val persons: String?,
    @SerializedName("discount") val discount: String?,
    @SerializedName("comment") val comment: String?,
    @SerializedName("greeting_card") val postcard: String?,
    @SerializedName("date") val date: Date?,
    @SerializedName("status_order") val status: String?,
    @SerializedName("date_preorder") val datePreOrder: Date?,
    @SerializedName("prepayment") val prepayment: Boolean,
    @SerializedName("payment_method") val paymentMethod: String?,
    @SerializedName("minutes_to_done") val minutesToDone: String?,
    @SerializedName("delivery_method") val deliveryMethod: String?,
    @SerializedName("district_name") val districtName: String?,
    @SerializedName("timestamp_countdown") val timestampCountdown: String?,
    @SerializedName("pickup_address") val pickupAddress: PickupAddress?,
    @SerializedName("actions") val actions: List<OrderAction>?,
    @SerializedName("feedback") val haveFeedback: Boolean?,
    @SerializedName("latitude") val latitude: Double?,
    @SerializedName("longitude") val longitude: Double?
) : Serializable
