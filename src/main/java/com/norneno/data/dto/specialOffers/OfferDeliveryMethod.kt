package com.norneno.data.dto.specialOffers

import com.google.gson.annotations.SerializedName

/** The order types an offer works for. */
enum class OfferDeliveryMethod {
    @SerializedName("delivery")
    DELIVERY,

    @SerializedName("pickup")
    PICKUP,

    @SerializedName("all")
    ALL
}
