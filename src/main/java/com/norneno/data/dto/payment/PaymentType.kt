/*
 * Gson maps the lowercase JSON strings "google_pay", "online" and "offline" to these constants.
 */
package com.norneno.data.dto.payment

import com.google.gson.annotations.SerializedName

enum class PaymentType {

    @SerializedName("google_pay")
    GOOGLE_PAY,

    @SerializedName("online")
    ONLINE,

    @SerializedName("offline")
    OFFLINE,

}
