/*
 * Shows a scrollable list of calendar days from a start instant through an end instant and reports
 * the chosen day as year, month and day-of-month fields. The start and end setters change the
 * stored calendars, and with refresh the list is rebuilt by counting whole days from the start
 * day's midnight and stepping a calendar forward one day per item. Selecting from code matches
 * fields against the current list, so a rebuild must come before a selection for that selection to
 * find its item.
 */
package com.norneno.presentation.base.view.wheelPicker

import android.content.Context
import android.util.AttributeSet
import com.norneno.domain.date.CalendarSource
import com.norneno.domain.date.DateFormatter
import com.norneno.presentation.utils.CountdownCalculator
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.ceil

class DateWheelPicker @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : WheelPicker(context, attrs), WheelPicker.OnItemSelectedListener {

    private val dates: MutableList<DateItem> = mutableListOf()

    private val dateFormat by lazy {
        DateFormatter("EEE dd MMM", Locale.getDefault())
    }

    /**
     * These defaults give a seven-day window beginning now, but the list is only built when a
     * setter runs with refresh.
     */
    private var startCalendar: Calendar = CalendarSource.instance.now()
    private var endCalendar: Calendar = CalendarSource.instance.now().apply {
        timeInMillis += TimeUnit.DAYS.toMillis(7)
    }

    init {
        setOnItemSelectedListener(this)
    }

    /**
     * Passing refresh as false lets a caller set both start and end before a single rebuild.
     */
    fun setCurrentMillis(millis: Long, refresh: Boolean) {
        startCalendar.timeInMillis = millis
        if (refresh) {
            refreshDayCount()
        }
    }

    fun setEndMillis(millis: Long, refresh: Boolean = true) {
        endCalendar.timeInMillis = millis
        endCalendar.add(Calendar.MINUTE, 1) // one extra minute so the end day itself is counted
        if (refresh) {
            refreshDayCount()
        }
    }

    /**
     * Day count rounds up from the start day's midnight. Start 10:00 on the 1st, end 09:00 on the
     * 3rd plus one minute gives 2 days 9 hours 1 minute, so 3 items. An end before the start day
     * gives no items.
     */
    private fun refreshDayCount() {
        // The count is measured from the start day's midnight, while the items begin at
        // startCalendar's own date.
        val startDay = CountdownCalculator.startOfDay(startCalendar.clone() as Calendar)
        rebuildDays(
            ceil((endCalendar.timeInMillis - startDay.timeInMillis).toDouble() / TimeUnit.DAYS.toMillis(
                1
            )).toInt()
        )
    }

    private fun rebuildDays(dayCount: Int) {
        // A separate calendar is stepped so that adding days does not move startCalendar itself.
        val calendar = CalendarSource.instance.now().apply { timeInMillis = startCalendar.timeInMillis }
        dates.clear()
        (0 until dayCount).forEach { index ->
            if (index != 0) {
                calendar.add(Calendar.DAY_OF_MONTH, 1)
            }
            dates.add(DateItem(calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH]))
        }

        setData(dates)
    }

    /**
     * @return the current selected date, or null when no item is selected
     */
    val date: DateItem?
        get() = dates.getOrNull(currentItemPosition)

    override fun onItemSelected(picker: WheelPicker, data: Any?, position: Int) {

        // A position outside the list is ignored, and no callback fires.
        val date = dates.getOrNull(position) ?: return
        dateListener?.invoke(date.year, date.month, date.day)
    }

    var dateListener: ((year: Int, month: Int, dayOfMonth: Int) -> Unit)? = null

    inner class DateItem(
        val year: Int,
        val month: Int,
        val day: Int,
    ) {
        private val calendar: Calendar by lazy {
            CalendarSource.instance.now().apply {
                set(year, month, day)
            }
        }

        /**
         * Each item's text is its date in the "EEE dd MMM" pattern for the default locale; the
         * calendar behind it is built once, on first use.
         */
        override fun toString() = dateFormat.format(calendar.time)
    }

    fun selectCalendar(calendar: Calendar, refresh: Boolean) {
        selectDate(calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH], refresh)
    }

    fun selectDate(progressYear: Int, progressMonth: Int, progressDay: Int, refresh: Boolean) {
        selectItem(DateItem(progressYear, progressMonth, progressDay), refresh)
    }

    /**
     * With refresh, the listener receives the requested fields even when no item matches, and an
     * unmatched date selects position 0. Months use Calendar's zero-based numbering, as passed
     * through by selectCalendar.
     */
    private fun selectItem(dateItem: DateItem?, refresh: Boolean) {
        if (dateItem == null) return

        val index = dates.indexOfFirst { it.year == dateItem.year && it.month == dateItem.month && it.day == dateItem.day }

        val position = if (index < 0) 0 else index

        if (refresh) {
            dateListener?.invoke(dateItem.year, dateItem.month, dateItem.day)
        }
        setSelectedItemPosition(position, false)
    }
}
