/*
 * A city of the server's location list, holding its districts.
 */
package com.norneno.data.dto.locations

import com.google.gson.annotations.SerializedName

data class City(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String?,
    @SerializedName("districts") val districts: List<District>?
)
