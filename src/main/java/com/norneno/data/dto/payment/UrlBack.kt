/*
 * Holds two lists of strings from the "success" and "fail" JSON keys, and either list may be null.
 */
package com.norneno.data.dto.payment

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class UrlBack(
    @SerializedName("success")
    val success: List<String>?,
    @SerializedName("fail")
    val fail: List<String>?
) : Serializable
