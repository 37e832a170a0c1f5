/*
 * Gson-mapped chat entry with an integer id, a name and a string-to-string map of fields.
 */
package com.norneno.data.dto.settings

import com.google.gson.annotations.SerializedName

data class Chat(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String?,
    @SerializedName("fields") val fields: Map<String, String>?
)
