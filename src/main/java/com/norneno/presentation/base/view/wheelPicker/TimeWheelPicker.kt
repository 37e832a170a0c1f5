/*
 * Offers a wheel of five-minute time-of-day slots whose bounds come from the min and max instants,
 * each measured as an offset from a base calendar. Every rebuild recomputes the slot range and
 * replaces the data. It then reselects the previously selected hour and minute, or the first slot
 * when that time is gone. The max offset sets the first slot, and the min offset sets the
 * exclusive last one.
 */
package com.norneno.presentation.base.view.wheelPicker

import android.content.Context
import android.util.AttributeSet
import com.norneno.domain.date.CalendarSource
import com.norneno.domain.date.DateFormatter
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

class TimeWheelPicker @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : WheelPicker(context, attrs) {

    private val times: MutableList<TimeItem> = mutableListOf()

    private val dateFormat by lazy {
        DateFormatter("HH:mm", Locale.getDefault())
    }

    private var minCalendar: Calendar = CalendarSource.instance.now().apply { add(Calendar.DAY_OF_MONTH, 1) }
    private var maxCalendar: Calendar = CalendarSource.instance.now()
    private var baseCalendar: Calendar = CalendarSource.instance.now()

    fun setMinMillis(millis: Long, refresh: Boolean) {
        minCalendar.timeInMillis = millis
        if (refresh) {
            rebuildTimes()
        }
    }

    fun setMaxMillis(millis: Long, refresh: Boolean) {
        maxCalendar.timeInMillis = millis
        if (refresh) {
            rebuildTimes()
        }
    }

    /**
     * The passed calendar is kept, not copied, so later changes to it shift the offsets at the
     * next rebuild.
     */
    fun setBaseCalendar(calendar: Calendar) {
        this.baseCalendar = calendar
        rebuildTimes()
    }

    private fun rebuildTimes() {
        val previous = times.getOrNull(currentItemPosition)
        times.clear()
        val minDif = minCalendar.timeInMillis - baseCalendar.timeInMillis
        val maxDif = maxCalendar.timeInMillis - baseCalendar.timeInMillis

        val minI = when (minDif) {
            // When the two offsets are equal and not negative, the range is widened by a full day,
            // so the list runs to 23:55 instead of being empty.
            maxDif -> minDif + TimeUnit.MINUTES.toMillis(24 * 60) // +24hours
            else -> minDif
        }

        // The min offset's slot, capped at 288, used as the exclusive end index.
        val maxI = minOf(TimeUnit.MINUTES.toMillis(24 * 60), minI) / TimeUnit.MINUTES.toMillis(5)

        // Example: with max at base plus 9:02 and min at base plus 20:00, start is 542/5 = 108,
        // plus 1 gives 109 (09:05), and the end index is 240, so the list runs 09:05 through
        // 19:55. A nonzero offset that falls exactly on a slot also skips that slot.
        val start = (when {
            maxDif <= 0L -> 0L
            else -> maxDif
        } / TimeUnit.MINUTES.toMillis(5)).let { if (it == 0L) 0L else it + 1 }

        for (index in start until minOf(maxI, 288)) {
            val min: Long = index * TimeUnit.MINUTES.toMillis(5)
            val hour = min / TimeUnit.HOURS.toMillis(1)
            val minute = (min % TimeUnit.HOURS.toMillis(1) / TimeUnit.MINUTES.toMillis(1)).toInt()
            if (hour < 24) {
                times.add(TimeItem(hour.toInt(), minute))
            } else {
                break
            }
        }
        setData(times)

        selectItem(previous)
    }

    /**
     * @return the current selected time, or null when no item is selected
     */
    val time: TimeItem?
        get() = times.getOrNull(currentItemPosition)

    inner class TimeItem(val hours: Int, val minutes: Int) {
        // Only the hour and minute are set on today's calendar, so the "HH:mm" text depends on
        // those two fields alone.
        private val calendar: Calendar by lazy {
            CalendarSource.instance.now().apply {
                set(Calendar.HOUR_OF_DAY, hours)
                set(Calendar.MINUTE, minutes)
            }
        }

        override fun toString() = dateFormat.format(calendar.time)
    }

    fun selectTime(hour: Int, minute: Int) = selectItem(TimeItem(hour, minute))

    private fun selectItem(timeItem: TimeItem?) {
        if (timeItem == null) return

        val index = times.indexOfFirst { it.hours == timeItem.hours && it.minutes == timeItem.minutes }

        val position = if (index < 0) 0 else index

        setSelectedItemPosition(position, false)
    }
}
