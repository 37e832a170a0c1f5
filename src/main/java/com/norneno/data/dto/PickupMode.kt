/*
 * Two pickup modes, which Gson maps from the JSON strings "delivery" and "pickup".
 */
package com.norneno.data.dto

import com.google.gson.annotations.SerializedName

enum class PickupMode {
    @SerializedName("delivery")
    DELIVERY,

    @SerializedName("pickup")
    PICKUP
}
