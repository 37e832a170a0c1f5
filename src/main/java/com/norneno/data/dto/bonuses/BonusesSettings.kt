/*
 * Gson model of bonus program settings; several JSON keys map to differently named properties, and
 * every property is nullable, so a key absent from the payload yields null rather than false.
 */
package com.norneno.data.dto.bonuses

import com.google.gson.annotations.SerializedName

data class BonusesSettings(
        @SerializedName("enable")
        val enable: Boolean?,
        @SerializedName("referral")
        val referralEnable: Boolean?,
        @SerializedName("reports")
        val showReports: Boolean?,
        @SerializedName("minimum_sum")
        val minimumSum: Boolean?,
        @SerializedName("free_delivery")
        val freeDelivery: Boolean?,
        @SerializedName("rules")
        val ruleSettings: RuleSettings?,
        @SerializedName("hide_accrual")
        val hideAccrual: Boolean?,
        @SerializedName("accrual_with_withdraw")
        val accrualWithWithdraw: Boolean?
)
