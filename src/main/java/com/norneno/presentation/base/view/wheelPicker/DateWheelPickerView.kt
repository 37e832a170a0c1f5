/*
 * Lets the user pick a date on three wheels for day, month and year, each backed by a list held
 * here. The wheel positions map straight to the date. Day position plus one is the day, month
 * position is the zero-based Calendar month, and year position indexes the ascending year list.
 * The day list is rebuilt whenever the month or year wheel reports a selection, so it matches that
 * month's length. setDate parses a year-month-day string and moves the wheels, and date and
 * formattedDate read the wheels back.
 */
package com.norneno.presentation.base.view.wheelPicker

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import app.core.ViewIds
import com.NorneNo.KurskMakPizza.R
import com.norneno.domain.logging.AppLogger
import java.text.DateFormatSymbols
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * View for picking a date with wheel pickers.
 */
class DateWheelPickerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : LinearLayout(context, attrs) {

    /**
     * Read once on first use, so a pattern changed in AppConfig afterwards does not reach this
     * view.
     */
    private val datePattern: String by lazy(DatePatternProvider)

    private val locationDateFormat: SimpleDateFormat by lazy {
        SimpleDateFormat(datePattern, Locale.getDefault())
    }

    private val serverDateFormat: SimpleDateFormat by lazy(ServerDateFormatProvider)

    private val days = arrayListOf<Int>()

    private val months = arrayListOf<String>()

    /**
     * Ascending and contiguous, 101 years ending at maxYear or the current year.
     */
    private val years = arrayListOf<Int>()

    /**
     * Zero means the current year; each assignment rebuilds the year list and selects its last
     * entry.
     */
    var maxYear = 0
        set(value) {
            field = value
            populateYears()
        }

    /**
     * Month name last reported to monthListener; starting empty makes the first report rebuild the
     * days.
     */
    private var selectedMonth = ""

    private val monthListener = object : WheelPicker.OnItemSelectedListener {

        // A repeated report of the same month is skipped; otherwise populateDays reads the month
        // from the wheel position, not from data.
        override fun onItemSelected(picker: WheelPicker, data: Any?, position: Int) {
            if (selectedMonth == data) {
                return
            }
            populateDays()
            selectedMonth = (data as? String) ?: ""
        }

    }

    /**
     * Plus one because the day list runs from 1 with no gaps, so position 0 is day 1.
     */
    private val currentDay: Int
        get() = findViewById<WheelPicker>(ViewIds.customDateTimeDay).currentItemPosition + 1

    private val currentMonth: Int
        get() = findViewById<WheelPicker>(ViewIds.customDateTimeMonth).currentItemPosition

    private val currentYear: Int
        get() = years[findViewById<WheelPicker>(ViewIds.customDateTimeYear).currentItemPosition]

    /**
     * Created on first use and never refreshed; its year and month seed the initial year range and
     * month selection.
     */
    private val calendar: Calendar by lazy(CurrentCalendarProvider)

    val date: String
        get() {
            // Example: year 1990, month position 2 and day position 4 give 1990-03-05, with the
            // month shifted to one-based and both padded to two digits.
            val monthText = String.format("%02d", currentMonth + 1)
            val dayText = String.format("%02d", currentDay)
            return "$currentYear-$monthText-$dayText"
        }

    val formattedDate: String
        get() {
            val cal = Calendar.getInstance()
            // Only year, month and day are set; the time of day stays at the moment of the call.
            cal.set(currentYear, currentMonth, currentDay)
            try {
                return locationDateFormat.format(cal.time)
            } catch (e: ParseException) {
                AppLogger.logException(e)
            }
            return ""
        }

    init {
        // Years must be filled before days, since populateDays reads currentYear from the year
        // list; the month and year listeners are attached only after the initial fill. A new
        // year rebuilds the days too, as February's length follows it.
        LinearLayout.inflate(context, R.layout.custom_date_time_wheel_picker, this)
        populateYears()
        populateMonths()
        populateDays()
        findViewById<WheelPicker>(ViewIds.customDateTimeMonth).setOnItemSelectedListener(monthListener)
        findViewById<WheelPicker>(ViewIds.customDateTimeYear).setOnItemSelectedListener { _, _, _ -> populateDays() }
    }

    /**
     * A null string is ignored; a parse failure is logged before any wheel moves. Example:
     * 2001-07-15 selects 2001, month index 6 and day 15.
     */
    fun setDate(dateString: String?) {
        if (dateString != null) {
            try {
                val cal = Calendar.getInstance()
                cal.time = serverDateFormat.parse(dateString) ?: Date()
                selectYear(cal.get(Calendar.YEAR))
                selectMonth(cal.get(Calendar.MONTH))
                // The day list follows the month and year just selected, so the day is found in it.
                populateDays()
                selectDay(cal.get(Calendar.DAY_OF_MONTH))
            } catch (e: Exception) {
                AppLogger.logException(e)
            }
        }
    }

    /**
     * A year outside the list, such as one past maxYear, leaves the wheel where it was.
     */
    private fun selectYear(year: Int) {
        val index = years.indexOf(year)
        if (index >= 0) {
            findViewById<WheelPicker>(ViewIds.customDateTimeYear).setSelectedItemPosition(index, false)
        }
    }

    private fun selectDay(day: Int) {
        val index = days.indexOf(day)
        if (index >= 0) {
            findViewById<WheelPicker>(ViewIds.customDateTimeDay).setSelectedItemPosition(index, false)
        }
    }


    private fun selectMonth(month: Int) {
        if (month in 0 until months.size) {
            findViewById<WheelPicker>(ViewIds.customDateTimeMonth).setSelectedItemPosition(month, false)
        }
    }

    private fun populateDays() {
        days.clear()
        val cal = Calendar.getInstance()
        // The day is pinned to 1 so a lenient calendar cannot roll into the next month; February
        // 2020 gives 29 days, February 2021 gives 28.
        cal.set(currentYear, currentMonth, 1)
        val size = cal.getActualMaximum(Calendar.DAY_OF_MONTH)
        for (i in 1..size) {
            days.add(i)
        }
        findViewById<WheelPicker>(ViewIds.customDateTimeDay).data = days
    }

    private fun populateYears() {
        years.clear()
        // Example: maxYear 2010 gives 1910 to 2010 and selects index 100.
        var yearEnd = maxYear
        if (yearEnd == 0) {
            yearEnd = calendar.get(Calendar.YEAR)
        }
        // The hundred years up to yearEnd, which the callers mean as the latest year; it gets selected.
        val yearStart = yearEnd - 100
        for (i in yearStart..yearEnd) {
            years.add(i)
        }
        findViewById<WheelPicker>(ViewIds.customDateTimeYear).data = years
        findViewById<WheelPicker>(ViewIds.customDateTimeYear).setSelectedItemPosition(years.size - 1, false)
    }

    private fun populateMonths() {
        months.clear()
        // Names come from the default locale in Calendar order, so a position equals a
        // Calendar.MONTH value.
        months.addAll(DateFormatSymbols().months.toList())
        findViewById<WheelPicker>(ViewIds.customDateTimeMonth).data = months
        val currentMonth = calendar.get(Calendar.MONTH)
        findViewById<WheelPicker>(ViewIds.customDateTimeMonth).setSelectedItemPosition(currentMonth, false)
    }

    /**
     * Reformats a year-month-day string into the app's pattern without touching the wheels; null
     * or unparseable input gives an empty string.
     */
    fun convertToLocationDate(dateString: String?): String {
        var date = ""
        if (dateString != null) {
            try {
                val cal = Calendar.getInstance()
                cal.time = serverDateFormat.parse(dateString) ?: Date()
                date = locationDateFormat.format(cal.time)
            } catch (e: Exception) {
                AppLogger.logException(e)
            }
        }
        return date
    }

}
