/*
 * Supplies a new Calendar for the current moment, as a lazy initializer.
 */
package com.norneno.presentation.base.view.wheelPicker

import java.util.Calendar

internal object CurrentCalendarProvider: () -> Calendar {

    override fun invoke(): Calendar {
        return Calendar.getInstance()
    }

}
