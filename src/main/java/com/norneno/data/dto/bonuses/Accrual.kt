package com.norneno.data.dto.bonuses

import com.google.gson.annotations.SerializedName

/** The bonuses a user earns: for referrals, for registering and for feedback. */
data class Accrual(
    @SerializedName("referral") val referral: Referral?,
    @SerializedName("registration_balance") val registrationBalance: Double?,
    @SerializedName("feedback") val feedback: Double?
)
