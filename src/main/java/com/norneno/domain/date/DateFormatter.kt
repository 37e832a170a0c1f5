package com.norneno.domain.date

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** A SimpleDateFormat whose parse gives null for text that does not fit the pattern. */
class DateFormatter(pattern: String, locale: Locale = Locale.getDefault()) : SimpleDateFormat(pattern, locale) {

    override fun parse(source: String): Date? = try {
        super.parse(source)
    } catch (e: ParseException) {
        null
    }

    companion object {
        /** A date in the app's display pattern; "" for null. */
        fun format(date: Date?): String = date?.let { DateFormatter("dd.MM.yyyy").format(it) } ?: ""

        /** A formatter of the app's display pattern. */
        fun create(): DateFormatter = DateFormatter("dd.MM.yyyy")
    }
}
