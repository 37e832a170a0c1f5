/*
 * Gson model with one nullable count read from key items.
 */
package com.norneno.data.dto.bonuses

import com.google.gson.annotations.SerializedName

data class Withdraw(
    @SerializedName("items") val items: Int?
)
