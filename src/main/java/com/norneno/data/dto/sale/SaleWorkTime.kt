/*
 * Gson-mapped sale working hours, as separate strings and as one joined string.
 */
package com.norneno.data.dto.sale

import com.google.gson.annotations.SerializedName

data class SaleWorkTime (
        @SerializedName("splitted") val splitted: List<String>?,
        @SerializedName("glued") val glued: String?
)
