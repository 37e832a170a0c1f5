package com.norneno.data.dto.history

import com.norneno.data.dto.PickupAddress
import com.google.gson.u.c_2
import java.io.Serializable
import java.util.Date

/**
 * Only total and prepayment are non-nullable; every other field may be null, so callers must check
 * before use. Java serialization of an Order fails unless CartOrder, PickupAddress and every other
 * field type are Serializable too. minutesToDone, persons, discount and timestampCountdown are
 * held as strings, so any arithmetic needs parsing and must cope with unparsable text.
 */
data class Order(
    @c_2("id") val id: String?,
    @c_2("order_number") val number: String?,
    @c_2("cart") val cartOrder: CartOrder?,
    @c_2("total") val total: Double,
    @c_2("map") val courier: Boolean?, // достававка курьером
    @c_2("sender_name") val name: String?,
    @c_2("sender_phone") val phone: String?,
    @c_2("recipient_name") val recipientName: String?,
    @c_2("recipient_phone") val recipientPhone: String?,
    @c_2("street") val street: String?,
    @c_2("zip_code") val zipCode: String?,
    @c_2("address_line_1") val addressLine1: String?,
    @c_2("address_line_2") val addressLine2: String?,
    @c_2("home") val home: String?,
    @c_2("housing") val housing: String?,
    @c_2("entrance") val entrance: String?,
    @c_2("entrance_code") val entranceCode: String?,
    @c_2("floor") val floor: String?,
    @c_2("apartment") val apartment: String?,
    @c_2("change") val change: String?,
    @c_2("persons") val persons: String?,
    @c_2("discount") val discount: String?,
    @c_2("comment") val comment: String?,
    @c_2("greeting_card") val postcard: String?,
    @c_2("date") val date: Date?,
    @c_2("status_order") val status: String?,
    @c_2("date_preorder") val datePreOrder: Date?,
    @c_2("prepayment") val prepayment: Boolean,
    @c_2("payment_method") val paymentMethod: String?,
    @c_2("minutes_to_done") val minutesToDone: String?,
    @c_2("delivery_method") val deliveryMethod: String?,
    @c_2("district_name") val districtName: String?,
    @c_2("timestamp_countdown") val timestampCountdown: String?,
    @c_2("pickup_address") val pickupAddress: PickupAddress?,
    @c_2("actions") val actions: List<OrderAction>?,
    @c_2("feedback") val haveFeedback: Boolean?,
    @c_2("latitude") val latitude: Double?,
    @c_2("longitude") val longitude: Double?
) : Serializable
