/*
 * Gson-mapped, Serializable pickup point record whose one method builds a display string from the
 * address and the name.
 */
package com.norneno.data.dto

import com.norneno.data.dto.delivery.WorkTime
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class PickupAddress(
        @SerializedName("id")
        val id: Int,
        @SerializedName("name")
        val name: String?,
        @SerializedName("address")
        val address: String?,
        @SerializedName("longitude")
        val longitude: Float?,
        @SerializedName("latitude")
        val latitude: Float?,
        @SerializedName("work_time")
        val workTime: WorkTime?
) : Serializable {
    fun getShowingPickupAddress(withComma: Boolean = false): String {
        // A null part prints as "null"; for example, address "Main 1" and name "Shop" give "Main
        // 1, Shop" or "Main 1 (Shop)".
        return if (withComma) "$address, $name" else "$address ($name)"
    }
}
