package com.norneno.domain.time

import android.text.format.DateUtils

object TimeFormat {
    /** "HH:mm" as milliseconds from midnight; text after the minutes is ignored. */
    fun toMillis(time: String): Long {
        val (hours, minutes) = time.trim().split(":").map { part -> part.takeWhile { it.isDigit() }.toLong() }
        return hours * DateUtils.HOUR_IN_MILLIS + minutes * DateUtils.MINUTE_IN_MILLIS
    }
}
