/*
 * A text view that shows a date as the text DateFormatter.format produces from it, replacing any
 * current text on each setDate call.
 */
package com.norneno.presentation.base.view

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.AttrRes
import com.norneno.domain.date.DateFormatter
import com.norneno.presentation.base.view.base.BaseTextView
import java.util.Date

class DateTextView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        @AttrRes defStyle: Int = 0
) : BaseTextView(context, attrs, defStyle) {

    fun setDate(date: Date?) {
        text = DateFormatter.format(date)
    }
}
