/*
 * Builds the fixed year-month-day format that the date wheel picker parses incoming date strings
 * with, in the default locale.
 */
package com.norneno.presentation.base.view.wheelPicker

import java.text.SimpleDateFormat
import java.util.Locale

internal object ServerDateFormatProvider: () -> SimpleDateFormat {

    override fun invoke(): SimpleDateFormat {
        return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    }

}
