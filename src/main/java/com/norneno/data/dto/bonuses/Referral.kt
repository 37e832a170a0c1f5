/*
 * Gson model of three referral numbers; any key absent from JSON stays null.
 */
package com.norneno.data.dto.bonuses

import com.google.gson.annotations.SerializedName

data class Referral(
    @SerializedName("invited") val invited: Double?,
    @SerializedName("inviter") val inviter: Double?,
    @SerializedName("percent") val percent: Double?
)
