/*
 * Gson fills this from snake_case JSON keys, and customTexts holds a nested CustomText that is
 * null when its key is missing.
 */
package com.norneno.data.dto.message

import com.google.gson.annotations.SerializedName

data class MessageSettings(
    @SerializedName("minutes")
    val minutes: Int,
    @SerializedName("permanent_client")
    val permanentClient: Boolean,
    @SerializedName("prepayment_order")
    val prepaymentOrder: Boolean,
    @SerializedName("custom_texts")
    val customTexts: CustomText?,
)
