package com.norneno.data.dto.bonuses

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * One line of the bonus history: a sum accrued, what of it is spent, and when it can be used and
 * when it expires (null: no limit).
 */
data class BonusReport(
    @SerializedName("id") val id: String,
    @SerializedName("date") val date: Date?,
    @SerializedName("date_available") val dateAvailable: Date?,
    @SerializedName("date_expire") val dateExpire: Date?,
    @SerializedName("sum") val sum: Double,
    @SerializedName("sum_expended") val sumExpended: Double,
    @SerializedName("type") val type: String?,
    @SerializedName("description") val description: String?
)
