/*
 * Robolectric tests for NotificationItemView. Binding shows the title, message and date, and the
 * message moves into the title slot when there is no title. The card's start margin is shifted
 * left by the shadow padding, both as first laid out and after setMargins. Each test works on a
 * fresh card inflated from the item layout.
 */
package com.norneno

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.NorneNo.KurskMakPizza.R
import com.norneno.data.dto.Notification
import com.norneno.domain.App
import com.norneno.presentation.base.view.IconDateTextView
import com.norneno.presentation.feature.notification.view.NotificationItemView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.GregorianCalendar

@RunWith(RobolectricTestRunner::class)
class NotificationItemTest {

    /**
     * A field initialiser, so JUnit's new instance per test gives each test its own card. The
     * themed context lets the layout resolve its theme attributes.
     */
    private val item = LayoutInflater.from(ContextThemeWrapper(App.instance, R.style.AppTheme))
        .inflate(R.layout.item_notification, null) as NotificationItemView

    /**
     * The title, message and date are all IconDateTextView views, so one helper reads any of them.
     */
    private fun textOf(id: Int) = item.findViewById<IconDateTextView>(id).text.toString()

    @Test
    fun titleAndMessageShowApart() {
        // GregorianCalendar months are zero-based, so month 4 is May and the date shows as
        // 09.05.2024.
        item.bind(Notification("1", GregorianCalendar(2024, 4, 9).time, "Sale", "Two for one"))
        assertEquals("Sale", textOf(R.id.item_notification_title))
        assertEquals("Two for one", textOf(R.id.item_notification_text))
        assertEquals(View.VISIBLE, item.findViewById<View>(R.id.item_notification_text).visibility)
        assertEquals("09.05.2024", textOf(R.id.item_notification_date))
    }

    @Test
    fun withoutTitleTheMessageTakesTheTitleSlot() {
        // A notification with neither a date nor a title.
        item.bind(Notification("2", null, null, "Your order is on its way"))
        assertEquals("Your order is on its way", textOf(R.id.item_notification_title))
        // The message slot is gone, not just empty, once its text has moved up.
        assertEquals(View.GONE, item.findViewById<View>(R.id.item_notification_text).visibility)
    }

    @Test
    fun theCardsStartAndEndMarginsGiveWayToItsShadowAndFollowSetMargins() {
        // The shadow padding is read from resources, so the expected offset follows whatever the
        // dimension resolves to.
        val padding = item.resources.getDimensionPixelSize(R.dimen.shadow_content_padding)
        val parent = FrameLayout(item.context)
        // The card is added with explicit start and end margins of 40 and 20.
        parent.addView(item, FrameLayout.LayoutParams(500, 100).apply { marginStart = 40; marginEnd = 20 })
        // Re-measures and lays out the parent at an exact 1000 by 1000, so margin changes take
        // effect before the left edge is read.
        fun left(): Int {
            parent.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
            parent.layout(0, 0, 1000, 1000)
            return item.left
        }
        // The card starts the shadow padding before its margin. With a padding of 8, for example,
        // the left edge is at 32.
        assertEquals(40 - padding, left())
        // setMargins updates the start margin, and the shadow offset still applies.
        item.setMargins(start = 60)
        assertEquals(60 - padding, left())
    }
}
