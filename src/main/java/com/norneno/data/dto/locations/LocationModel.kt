package com.norneno.data.dto.locations

import java.io.Serializable

/** One row of the location list: a country (id = its zone), a city or a district. */
data class LocationModel(val id: String, val name: String) : Serializable
