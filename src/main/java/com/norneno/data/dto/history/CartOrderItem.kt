package com.norneno.data.dto.history

import com.google.gson.annotations.SerializedName
import com.norneno.data.dto.foods.Modifier
import java.io.Serializable

/** A line of a placed order: the dish with its parameter in the name, its unit cost without modifiers, and its count. */
class CartOrderItem(
    @SerializedName("image") val imageUrl: String?,
    @SerializedName("name") val name: String?,
    @SerializedName("modifiers") val modifiers: List<Modifier>?,
    @SerializedName("offers") val offers: List<HistorySpecialOffer>?,
    @SerializedName("cost") val cost: Double,
    @SerializedName("count") val count: Int
) : Serializable
