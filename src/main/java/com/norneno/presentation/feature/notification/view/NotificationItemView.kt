/*
 * Notification card showing a title, a message and a date. When the title is missing, the message
 * moves into the title slot in the regular style and the separate message line is hidden.
 */
package com.norneno.presentation.feature.notification.view

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.AttrRes
import app.core.utils.bindView
import app.core.utils.hide
import app.core.utils.show
import com.NorneNo.KurskMakPizza.R
import com.norneno.data.dto.Notification
import com.norneno.presentation.base.view.IconDateTextView
import com.norneno.presentation.base.view.shadowRoundedView.ShadowRoundedView

class NotificationItemView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        @AttrRes defStyleAttr: Int = 0
) : ShadowRoundedView(context, attrs, defStyleAttr) {

    private val titleTextView by bindView<IconDateTextView>(R.id.item_notification_title)
    private val messageTextView by bindView<IconDateTextView>(R.id.item_notification_text)
    private val dateTextView by bindView<IconDateTextView>(R.id.item_notification_date)

    fun bind(notification: Notification) {
        // A null title and an empty title both take this single-line branch.
        if (notification.title.isNullOrEmpty()) {
            titleTextView.setTextStyle(R.style.MainTextView)
            titleTextView.text = notification.message
            messageTextView.hide()
        } else {
            titleTextView.setTextStyle(R.style.MainTextViewSemiBold)
            titleTextView.text = notification.title

            // show is needed because the same view may have been bound earlier to an untitled
            // notification, which left the message line hidden.
            messageTextView.show()
            messageTextView.text = notification.message
        }

        dateTextView.setDate(notification.date)
    }
}
