package com.norneno.domain.date

import java.util.Calendar

/** Where the app takes the current date and time from. */
object CalendarSource {
    fun now(): Calendar = Calendar.getInstance()
}
