package com.norneno.presentation.utils

import android.text.format.DateUtils
import com.norneno.domain.date.CalendarSource
import java.util.Calendar
import java.util.Date
import kotlin.math.roundToInt

object CountdownCalculator {

    /** Calls back with the calendar days from today to date: 0 today, 1 tomorrow, negative when past. */
    fun calculateFromDate(date: Date, callback: (Int) -> Unit) {
        val today = startOfDay(CalendarSource.now())
        val day = startOfDay(CalendarSource.now().apply { time = date })
        // Rounded, so a day an hour short or long (a clock change) still counts as one.
        callback(((day.timeInMillis - today.timeInMillis) / DateUtils.DAY_IN_MILLIS.toDouble()).roundToInt())
    }

    /** The calendar itself, set to its day's midnight. */
    fun startOfDay(calendar: Calendar): Calendar = calendar.apply {
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }
}
