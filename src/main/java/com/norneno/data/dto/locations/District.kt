/*
 * A district of a city; phone stays null when the JSON has none.
 */
package com.norneno.data.dto.locations

import com.google.gson.annotations.SerializedName

data class District(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String?,
    @SerializedName("phone") val phone: String? = null
)
