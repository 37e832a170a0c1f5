/*
 * Shows one weekday row of a schedule: the localized, capitalized weekday name and the working
 * hours, or a day-off text. bindDay sets the weekday on a Calendar kept by the view and reads its
 * display name in the default locale. As a DividerHolder, the row lets AboutCardView hide its
 * divider when it is last.
 */
package com.norneno.presentation.feature.about.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.AttrRes
import app.core.utils.ResourceUtils
import app.core.utils.ViewUtils
import app.core.utils.bindView
import com.NorneNo.KurskMakPizza.R
import com.norneno.data.dto.delivery.TimePeriod
import java.util.Calendar
import java.util.Locale

class ScheduleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                             @AttrRes defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr), DividerHolder {

    private val dayText: TextView by bindView(R.id.about_week_day)
    private val workTimeText: TextView by bindView(R.id.about_work_time)
    private val divider: View by bindView(R.id.about_divider)
    /**
     * One instance per row, changed by each bindDay; only its weekday field is read.
     */
    private val calendar: Calendar by lazy(ScheduleCalendarProvider)

    fun bindDay(dayOfWeek: Int, ts: TimePeriod) {
        // Index 0 maps to Calendar.MONDAY (2).
        calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek + Calendar.MONDAY)
        // A missing display name gives an empty label.
        dayText.text = calendar.getDisplayName(Calendar.DAY_OF_WEEK,
                Calendar.LONG, Locale.getDefault())?.capitalize() ?: ""
        // When the trimmed period text is exactly a single hyphen, the day-off string is shown in
        // its place.
        workTimeText.text = ts.toString().trim().let {
            if (it == "-") ResourceUtils.getString(R.string.about_day_off) else it
        }
    }

    override fun hideDivider() = ViewUtils.hide(divider)

}
