/*
 * Robolectric tests that feed Firebase data messages to NorneNoPushService and check what the app
 * does with each one. They cover the notification and the section its tap opens, the reload of an
 * open section, a dialog on the open screen, and a refresh of the TimeOrderAppWidget. push builds
 * a new service for every message, while the widget tests work through the shadow AppWidgetManager
 * held in widgets. Tests that place orders call logIn first, each with its own phone number, and
 * widget views are read only after awaitLoad.
 */
package com.norneno

import android.app.NotificationManager
import android.appwidget.AppWidgetManager
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.data.storage.AppConfig
import app.core.data.storage.AuthSettings
import com.NorneNo.KurskMakPizza.R
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonElement
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.ws.services.NorneNoPushService
import com.norneno.domain.App
import com.norneno.domain.requests.BaseRequest
import com.norneno.presentation.feature.main.activity.MainActivity
import com.norneno.presentation.feature.main.view.MainViewImpl
import com.norneno.presentation.feature.widget.TimeOrderAppWidget
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.URL
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PushWidgetTest {

    /** The smallest order the stand-in takes: one pizza for pickup, paid in cash (payment 1) or online (2). */
    private class OrderRequest(paymentId: String) : BaseRequest<JsonElement>("POST", "orders", JsonElement::class.java) {
        override val body = mapOf("payment_id" to paymentId, "delivery_method" to "pickup", "pickup_address_id" to "1",
            "items" to listOf(mapOf("parameter_id" to 1011, "count" to 1)))
    }

    private val widgets = shadowOf(AppWidgetManager.getInstance(App.instance))

    /**
     * Registers a new client for the phone through backend() and stores the token it returns,
     * before any order or widget load in the test.
     */
    private fun logIn(phone: String) = AuthSettings.setToken(backend().addClient(phone, "Anna"))

    /** Hands a data message to the push service, as Firebase does. */
    private fun push(action: String, message: String = "Text of $action") =
        Robolectric.buildService(NorneNoPushService::class.java).create().get().onMessageReceived(
            RemoteMessage.Builder("app@fcm.googleapis.com").addData("action", action).addData("title", "Title of $action").addData("message", message).build())

    private fun currentType(main: MainActivity) = main.findViewById<MainViewImpl>(R.id.main_view).getCurrentType()

    /** A widget of the order on the home screen, once its first load is done. */
    private fun addWidget(): Int = widgets.createWidget(TimeOrderAppWidget::class.java, R.layout.widget_order_2x1).also { awaitLoad(it) }

    /** Lets the broadcasts in and the widget's delayed fetch start, and waits until its answer is shown. */
    private fun awaitLoad(id: Int) {
        // Runs what is already queued, such as the broadcasts that addWidget or a push set off.
        shadowOf(Looper.getMainLooper()).idle()
        // Moves the paused clock 300 ms on; without it the widget's delayed fetch never starts and
        // the progress view stays visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        waitUntil { widgetView(id, R.id.widget_time_order_progress).visibility == View.GONE }
    }

    private fun widgetView(id: Int, viewId: Int): View = widgets.getViewFor(id).findViewById(viewId)

    private fun widgetText(id: Int, viewId: Int) = (widgetView(id, viewId) as TextView).text.toString()

    /**
     * True only when the order content is visible and the empty-state view is hidden, so a widget
     * in neither state does not count as showing an order.
     */
    private fun showsOrder(id: Int) = widgetView(id, R.id.widget_time_order_content_container).visibility == View.VISIBLE &&
        widgetView(id, R.id.widget_time_order_empty).visibility == View.GONE

    @Test
    fun eachActionShowsItsNotificationWhoseTapOpensItsSection() {
        // Notifications pile up across the loop, so each one is found by its title rather than
        // taken as the latest.
        val notifications = shadowOf(App.instance.getSystemService(NotificationManager::class.java))
        // Each action is paired with the section its notification must open: bonuses_accrual and
        // bonuses_expiration both lead to MENU, and anything, an action not named elsewhere, leads
        // to NOTIFICATION.
        val sections = listOf("change_status_order" to MenuTypeItem.ORDER_HISTORY, "new_special_offer" to MenuTypeItem.SALE,
            "bonuses_accrual" to MenuTypeItem.MENU, "bonuses_expiration" to MenuTypeItem.MENU, "anything" to MenuTypeItem.NOTIFICATION)
        for ((action, section) in sections) {
            push(action)
            // android.title and android.text are the standard Notification extras keys; single
            // fails if no notification, or more than one, carries this title.
            val shown = notifications.allNotifications.single { it.extras.getCharSequence("android.title")?.toString() == "Title of $action" }
            assertEquals("Text of $action", shown.extras.getCharSequence("android.text").toString())
            // Starts MainActivity with the intent held by the notification's PendingIntent, as a
            // tap would; the action is the failure message that names the pair.
            assertEquals(action, section, currentType(launchMain(shadowOf(shown.contentIntent).savedIntent)))
        }
    }

    @Test
    fun openSectionsReloadOnTheirPushMessages() {
        logIn("+70000000141")
        // One order, so that the Order history section has a row to list after its reload.
        send(OrderRequest("1")).getOrThrow()
        val main = launchMain()
        for ((title, action) in listOf("Notifications" to "anything", "Sales" to "new_special_offer", "Order history" to "change_status_order")) {
            // With the backend unavailable the opened section can only reach its empty state;
            // finally makes it available again even if the wait fails, so later loops and tests
            // still reach it.
            backend().setAvailable(false)
            try {
                openSection(main, title)
                waitUntil { main.findViewById<View>(R.id.section_empty).isShown }
            } finally {
                backend().setAvailable(true)
            }
            push(action)
            // layout lets the RecyclerView create its rows, since childCount counts only laid-out
            // children; the list fills only if the push made the section fetch again.
            waitUntil { layout(main); main.findViewById<RecyclerView>(R.id.section_list).childCount > 0 }
        }
    }

    @Test
    fun bonusMessageShowsOnTheOpenScreen() {
        launchMain()
        push("bonuses_expiration", "100 bonuses expire tomorrow")
        // The message arrives as a dialog over the main screen, and its text is the push's
        // message, not its title.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("100 bonuses expire tomorrow", ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
    }

    @Test
    fun anOrderStatusMessageRefreshesTheWidget() {
        logIn("+70000000142")
        val id = addWidget()
        assertFalse(showsOrder(id))
        val transaction = send(OrderRequest("2")).getOrThrow().asJsonObject["transaction_id"].asInt
        // Placing the order alone does not change the widget; this push is what makes it fetch
        // again.
        push("change_status_order")
        awaitLoad(id)
        assertTrue(showsOrder(id))
        // The stand-in cancels an order whose online payment fails: no active order is left.
        URL(AppConfig.getBaseUrl() + "payments/cancel?transaction_id=$transaction").readText()
        push("change_status_order")
        awaitLoad(id)
        assertFalse(showsOrder(id))
    }

    @Test
    fun theWidgetShowsTheActiveOrdersCountdownTimeAndStatus() {
        logIn("+70000000143")
        send(OrderRequest("1")).getOrThrow()
        val id = addWidget()
        assertTrue(showsOrder(id))
        // The stand-in's delivery terms give an hour from the order.
        assertTrue(widgetText(id, R.id.widget_time_order_timer), widgetText(id, R.id.widget_time_order_timer).matches(Regex("00:5\\d:\\d\\d|01:00:00")))
        assertTrue(widgetText(id, R.id.widget_time_order_date).matches(Regex("Order time \\d\\d:\\d\\d")))
        assertEquals("New", widgetText(id, R.id.widget_time_order_status))
    }

    @Test
    fun theRefreshButtonReloadsTheWidget() {
        logIn("+70000000144")
        val id = addWidget()
        assertFalse(showsOrder(id))
        send(OrderRequest("1")).getOrThrow()
        // The order was placed after the first load, so only the refresh click can bring it onto
        // the widget.
        widgetView(id, R.id.widget_time_order_refresh).performClick()
        awaitLoad(id)
        assertTrue(showsOrder(id))
    }

    @Test
    fun aTapOnTheWidgetOpensTheOrderHistory() {
        logIn("+70000000145")
        val id = addWidget()
        widgetView(id, R.id.widget_time_order_container).performClick()
        // The widget click starts an activity through the app, which the shadow records; that
        // intent then launches MainActivity.
        val tap = shadowOf(App.instance).nextStartedActivity
        assertEquals(MenuTypeItem.ORDER_HISTORY, currentType(launchMain(tap)))
    }

    @Test
    fun aResizeToThreeByTwoCellsShowsTheKeptOrderInTheLargeLayoutThenReloads() {
        logIn("+70000000146")
        val transaction = send(OrderRequest("2")).getOrThrow().asJsonObject["transaction_id"].asInt
        val id = addWidget()
        assertEquals("New", widgetText(id, R.id.widget_time_order_status))
        URL(AppConfig.getBaseUrl() + "payments/cancel?transaction_id=$transaction").readText()
        // 250 x 180 dp make 3 x 2 cells: the order shown comes back at once, with the status's label.
        AppWidgetManager.getInstance(App.instance).updateAppWidgetOptions(id, Bundle().apply {
            putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, 250)
            putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 180)
        })
        // Read before the looper runs, so this text comes from the order the widget kept and not
        // from a new fetch.
        assertEquals("Status: New", widgetText(id, R.id.widget_time_order_status))
        // The fetch that follows finds the order cancelled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        waitUntil { !showsOrder(id) }
    }
}
