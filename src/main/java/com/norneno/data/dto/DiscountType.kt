/*
 * Discount kinds that Gson reads from the JSON strings "fixed" and "percent".
 */
package com.norneno.data.dto

import com.google.gson.annotations.SerializedName

enum class DiscountType {

    @SerializedName("fixed")
    FIXED,

    @SerializedName("percent")
    PERCENT
}
