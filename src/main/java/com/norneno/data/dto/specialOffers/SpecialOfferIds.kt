/*
 * Splits a special offer's ids into condition and action Ids, either of which may be null.
 */
package com.norneno.data.dto.specialOffers

import com.google.gson.annotations.SerializedName

data class SpecialOfferIds (
    @SerializedName("conditions")
    val condition: Ids?,
    @SerializedName("actions")
    val action: Ids?
)
