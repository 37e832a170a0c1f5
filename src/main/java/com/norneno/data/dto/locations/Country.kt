/*
 * A country of the location list, with its zone and its cities.
 */
package com.norneno.data.dto.locations

import com.google.gson.annotations.SerializedName

data class Country(
    @SerializedName("zone") val zone: String?,
    @SerializedName("name") val name: String?,
    @SerializedName("cities") val cityList: List<City>?
)
