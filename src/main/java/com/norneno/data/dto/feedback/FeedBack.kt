/*
 * Gson-mapped feedback record whose fields are all nullable and only imageUrl is mutable;
 * isPublished turns the nullable published flag into a plain Boolean, with null counting as
 * unpublished.
 */
package com.norneno.data.dto.feedback

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.Date

data class FeedBack(
    @SerializedName("id") val id: String?,
    @SerializedName("date") val date: Date?,
    @SerializedName("text") val text: String?,
    @SerializedName("status") val status: FeedBackType?,
    @SerializedName("answer") val answer: String?,
    @SerializedName("image") var imageUrl: String?,
    @SerializedName("name") val name: String?,
    @SerializedName("published") val published: Boolean?
) : Serializable {
    val isPublished get() = published == true
}
