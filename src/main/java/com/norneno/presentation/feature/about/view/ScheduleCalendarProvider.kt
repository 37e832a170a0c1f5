/*
 * Supplies the Calendar from CalendarSource, as the lazy initializer of ScheduleView's weekday
 * calendar.
 */
package com.norneno.presentation.feature.about.view

import com.norneno.domain.date.CalendarSource
import java.util.Calendar

internal object ScheduleCalendarProvider: () -> Calendar {

    override fun invoke(): Calendar {
        return CalendarSource.getCalendar()
    }

}
