package com.norneno.data.dto.delivery

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Режим работы ресторана
 */
data class WorkTime(
        // Разделенные дни недели с режимом работы ресторана
        @SerializedName(value = "splitted") val days: List<WorkTimeDay>,

        // Склеенные рабочие дни
        @SerializedName(value = "glued") val daysGlued: List<TimePeriod>
) : Serializable
