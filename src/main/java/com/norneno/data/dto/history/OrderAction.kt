/*
 * Records one status change of an order with its time, for Order.actions.
 */
package com.norneno.data.dto.history

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Date

data class OrderAction(
    @SerializedName("date") val date: Date?,
    @SerializedName("status") val status: String?
) : Serializable
