/*
 * Renders one order action as a row of two icon-text views: the action's timestamp in a day,
 * month, year, hour and minute pattern, and its status text with a caller-supplied icon.
 */
package com.norneno.presentation.feature.history.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.annotation.AttrRes
import androidx.annotation.DrawableRes
import com.NorneNo.KurskMakPizza.R
import app.core.utils.bindView
import com.norneno.data.dto.history.OrderAction
import com.norneno.domain.date.DateFormatter
import com.norneno.domain.helpers.OrderStatusHelper
import com.norneno.presentation.base.view.IconDateTextView
import java.text.SimpleDateFormat
import java.util.Locale

class HistoryActionsView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        @AttrRes defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val dateTextView by bindView<IconDateTextView>(R.id.history_details_action_date)
    private val actionTextView by bindView<IconDateTextView>(R.id.history_details_action)

    /**
     * Built once per view with the device locale, so every action row formats its date the same way.
     */
    private val dateFormat: SimpleDateFormat = DateFormatter("dd.MM.yyyy HH:mm", Locale.getDefault())

    /**
     * Called once per action by the details screen right after inflation. Only the status view
     * receives the icon, and each call overwrites both texts.
     */
    fun bind(action: OrderAction, @DrawableRes icon: Int) {
        dateTextView.text = dateFormat.format(action.date)
        actionTextView.text = OrderStatusHelper.format(action.status)
        actionTextView.setIcon(icon)
    }
}
