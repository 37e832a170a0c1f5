/*
 * Holds one vacancy as Gson reads it from JSON, each property bound to its snake_case key by
 * SerializedName. Every property is nullable, so a missing or null key yields null rather than
 * failing the parse.
 */
package com.norneno.data.dto.vacancies

import com.google.gson.annotations.SerializedName

data class Vacancy(
    @SerializedName("id")
    val id: String?,

    @SerializedName("name")
    val name: String?,

    @SerializedName("description")
    val description: String?,

    @SerializedName("cause")
    val cause: String?,

    @SerializedName("count")
    val count: Int?,

    @SerializedName("requirements")
    val requirements: String?,

    @SerializedName("duties")
    val duties: String?,

    @SerializedName("conditions")
    val conditions: String?,

    @SerializedName("salary")
    val salary: String?,

    @SerializedName("image_preview")
    val imagePreview: String?,

    @SerializedName("image_full")
    val imageFull: String?
)
