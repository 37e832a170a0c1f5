/*
 * Groups optional PeriodLimit values for delivery and pickup, each null when absent.
 */
package com.norneno.data.dto.settings

import com.google.gson.annotations.SerializedName

data class TimeLimit (
    @SerializedName("delivery") val deliveryLimit: PeriodLimit?,
    @SerializedName("pickup") val pickupLimit: PeriodLimit?
)
