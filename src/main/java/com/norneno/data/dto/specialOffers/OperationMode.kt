/*
 * Gson turns each lowercase wire string into one of five operation modes; an unrecognized string
 * yields null.
 */
package com.norneno.data.dto.specialOffers

import com.google.gson.annotations.SerializedName

enum class OperationMode {
    @SerializedName("informing")
    INFORMING,
    @SerializedName("informing_and_promo_code")
    INFORMING_AND_PROMO_CODE,
    @SerializedName("informing_and_automatic_action")
    INFORMING_AND_AUTOMATIC_ACTION,
    @SerializedName("promo_code")
    PROMO_CODE,
    @SerializedName("automatic_action")
    AUTOMATIC_ACTION
}
