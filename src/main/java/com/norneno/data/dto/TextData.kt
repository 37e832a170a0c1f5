/*
 * Serializable, Gson-mapped description of a text field: its name, a required flag, a group and a
 * length that defaults to 0.
 */
package com.norneno.data.dto

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class TextData(
    @SerializedName("name")
    val name: String?,
    @SerializedName("required")
    val required: Boolean,
    @SerializedName("group")
    val group: PersonalFields?,
    @SerializedName("length")
    val length: Int = 0
): Serializable
