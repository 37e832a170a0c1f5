package com.norneno.data.dto.history

import com.google.gson.annotations.SerializedName
import com.norneno.data.dto.DiscountType
import java.io.Serializable

/** A special offer a line of a placed order got: a discount by an amount or a percentage, or the line free. */
class HistorySpecialOffer(
    @SerializedName("name") val name: String?,
    @SerializedName("amount") val amount: Double?,
    @SerializedName("discount_type") val discountType: DiscountType?,
    @SerializedName("type") val type: HistoryOfferType?
) : Serializable
