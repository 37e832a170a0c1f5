/*
 * Client profile parsed by Gson; the key id fills userId and referral_code fills promoCode. All
 * fields are nullable, so missing keys become null. Only name and dateOfBirth can be changed.
 */
package com.norneno.data.dto

import com.google.gson.annotations.SerializedName

data class Client(
        @SerializedName("id")
        val userId: String?,
        @SerializedName("phone")
        val phone: String?,
        @SerializedName("name")
        var name: String?,
        @SerializedName("date_of_birth")
        var dateOfBirth: String?,
        @SerializedName("referral_code")
        val promoCode: String?,
        @SerializedName("balance")
        val balance: Double?,
        @SerializedName("gender")
        val gender: Gender?
)
