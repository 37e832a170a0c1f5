/*
 * Gson maps four nullable text fields from snake_case JSON keys, and any key absent from the JSON
 * leaves its field null.
 */
package com.norneno.data.dto.message

import com.google.gson.annotations.SerializedName

data class CustomText(
    @SerializedName("prepayment_and_not_work")
    val prepaymentAndNotWork: String?,
    @SerializedName("prepayment_and_work")
    val prepaymentAndWork: String?,
    @SerializedName("work")
    val work: String?,
    @SerializedName("not_work")
    val notWork: String?,
)
