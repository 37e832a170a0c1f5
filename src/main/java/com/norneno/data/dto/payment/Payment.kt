/*
 * Describes one payment option mapped from JSON by Gson. It is Serializable so it can be passed
 * whole, and its flags are derived from name, id and type.
 */
package com.norneno.data.dto.payment

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Payment(
    @SerializedName("id")
    val id: String?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("type")
    val type: PaymentType?,
    @SerializedName("final_urls")
    val urlBack: UrlBack?,
    @SerializedName("merchantId")
    val merchantId: String?,
    @SerializedName("gateway")
    val gateway: String?,
) : Serializable {


    val isCash: Boolean
        get() = KEY_CASH == name
    /**
     * emptyPayment uses the id "-1", so isEmpty is true for it.
     */
    val isEmpty: Boolean
        get() = id == "-1"
    val isGooglePay: Boolean
        get() = type === PaymentType.GOOGLE_PAY

    companion object {

        fun emptyPayment(): Payment = Payment("-1", "Empty", PaymentType.OFFLINE, null, null, null)
    }
}

/**
 * isCash compares the name against this exact, case-sensitive string.
 */
private const val KEY_CASH = "Cash"
const val KEY_CARD_COURIER = "Visa/MasterCard(Courier)"
const val KEY_CARD_ONLINE = "Visa/MasterCard(Online)"
