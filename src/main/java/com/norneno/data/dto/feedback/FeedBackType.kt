/*
 * Feedback status whose constants Gson reads from the "positive" and "negative" JSON strings.
 */
package com.norneno.data.dto.feedback

import com.google.gson.annotations.SerializedName

import java.io.Serializable

enum class FeedBackType : Serializable {
    @SerializedName("positive")
    POSITIVE,

    @SerializedName("negative")
    NEGATIVE
}
