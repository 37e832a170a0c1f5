package com.norneno.data.dto.auth

import com.google.gson.annotations.SerializedName
import com.norneno.data.dto.Gender
import com.norneno.presentation.feature.auth.view.AuthType
import java.io.Serializable

/**
 * What the sign-in sends to the server: the phone with the captcha and referral code of the login
 * form, the new client's name, birthday and gender, how the code is to come and the code typed.
 */
class AuthDto : Serializable {
    @SerializedName("phone")
    var phone: String? = null
    @SerializedName("captcha")
    var captcha: String? = null
    @SerializedName("referral_code")
    var referralCode: String? = null
    @SerializedName("name")
    var name: String? = null
    @SerializedName("date_of_birth")
    var birthday: String? = null
    @SerializedName("gender")
    var gender: Gender? = null
    @SerializedName("type")
    var type: AuthType? = null
    @SerializedName("code")
    var code: String? = null
}
