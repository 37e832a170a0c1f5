package com.norneno.domain.date

import java.util.Calendar

/** Where the app takes its calendars from: the current time, in the default zone and locale. */
object CalendarSource {
    val instance get() = this

    fun getCalendar(): Calendar = Calendar.getInstance()

    fun now(): Calendar = Calendar.getInstance()
}
