package com.norneno.data.dto.settings

import com.google.gson.annotations.SerializedName

/** Settings of the chosen region. */
data class RegionalSettings(@SerializedName("pickup_settings") val pickupSettings: PickupSettings?)

/** The terms of picking an order up. */
data class PickupSettings(@SerializedName("minimum_sum") val minSum: Double?, @SerializedName("enable") val enable: Boolean?)

/** Orders can be picked up. */
val PickupSettings?.isEnabled: Boolean
    get() = this?.enable == true
