/*
 * Gson-mapped error body with a numeric code and an optional description.
 */
package com.norneno.data.dto

import com.google.gson.annotations.SerializedName

data class ServerErrorDto(
    @SerializedName("code") val code: Int,
    @SerializedName("description") val description: String?
)
