/*
 * Gson model nesting accrual and withdraw rules, each null when absent.
 */
package com.norneno.data.dto.bonuses

import com.google.gson.annotations.SerializedName

class RuleSettings(
        @SerializedName("accrual")
        val accrual: Accrual?,
        @SerializedName("withdraw")
        val withdraw: Withdraw?
)
