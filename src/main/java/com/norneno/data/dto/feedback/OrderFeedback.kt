/*
 * Gson-mapped holder of a nullable id and a nullable date.
 */
package com.norneno.data.dto.feedback

import com.google.gson.annotations.SerializedName

import java.util.Date

data class OrderFeedback(@SerializedName("id") val id: String?, @SerializedName("date") val date: Date?)
