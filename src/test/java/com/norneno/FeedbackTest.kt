/*
 * Drives the feedback section of the main screen under Robolectric, against the backend reached
 * through send and backend(). openFeedback launches the screen, opens the section and waits until
 * the first page is in the adapter and the progress view is gone. Row 0 is the write form,
 * followed by feedback cards and, while more pages remain, a loading row. toggleFilter switches
 * the toolbar filter between everyone's feedback and the client's own, then waits for loading to
 * end. Tests that need their own feedback log a client in through AuthSettings before opening the
 * screen, and they create orders and feedback directly at the backend with request objects.
 */
package com.norneno

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.common.ui.listener.OnItemClickListener
import app.core.data.storage.AuthSettings
import com.NorneNo.KurskMakPizza.R
import com.google.gson.JsonObject
import com.norneno.data.dto.feedback.FeedBackType
import com.norneno.domain.App
import com.norneno.domain.date.DateFormatter
import com.norneno.domain.requests.BaseRequest
import com.norneno.domain.requests.FeedbackRequest
import com.norneno.domain.requests.OrderFeedbackRequest
import com.norneno.domain.requests.SendFeedbackRequest
import com.norneno.presentation.base.view.LoadingItemView
import com.norneno.presentation.base.view.WebImageView
import com.norneno.presentation.feature.feedback.adapter.FeedBackAdapter
import com.norneno.presentation.feature.feedback.adapter.OrderFeedbackAdapter
import com.norneno.presentation.feature.feedback.view.FeedBackItemView
import com.norneno.presentation.feature.feedback.view.SendFeedbackItemView
import com.norneno.presentation.feature.image.dialog.ImagePreviewDialog
import com.norneno.presentation.feature.main.activity.MainActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.net.URL
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class FeedbackTest {

    /** An order as the basket places it: one Margherita, paid in cash, picked up. */
    private class OrderRequest : BaseRequest<JsonObject>("POST", "orders", JsonObject::class.java) {
        /**
         * Parameter 1011 belongs to dish 101, the Margherita; pickup with address "1" lets the
         * order be placed without a street.
         */
        override val body = mapOf("payment_id" to "1", "items" to listOf(mapOf("parameter_id" to 1011, "count" to 1)),
            "delivery_method" to "pickup", "pickup_address_id" to "1")
    }

    private fun list(main: MainActivity) = main.findViewById<RecyclerView>(R.id.list_feedback)

    private fun adapter(main: MainActivity) = list(main).adapter as FeedBackAdapter

    /**
     * Loading counts as finished only when the progress view is GONE.
     */
    private fun loaded(main: MainActivity) = main.findViewById<View>(R.id.progress_view_feedback).visibility == View.GONE

    /** The main screen on the feedback section, its first page of everyone's feedback loaded. */
    private fun openFeedback(): MainActivity {
        val main = launchMain()
        openSection(main, "Feedback")
        waitUntil { adapter(main).items.isNotEmpty() && loaded(main) }
        return main
    }

    private fun cards(main: MainActivity): List<FeedBackItemView> {
        layout(main)
        // filterIsInstance drops the form and any loading row, keeping only the cards currently
        // attached.
        return (0 until list(main).childCount).map { list(main).getChildAt(it) }.filterIsInstance<FeedBackItemView>()
    }

    /** The form to write feedback, opened. */
    private fun openForm(main: MainActivity): SendFeedbackItemView {
        layout(main)
        // The form is always row 0; the layout pass above makes sure it is attached, and clicking
        // its container opens it.
        val form = list(main).getChildAt(0) as SendFeedbackItemView
        form.findViewById<View>(R.id.item_write_feedback_container).performClick()
        return form
    }

    private fun toggleFilter(main: MainActivity) {
        // Runs the toolbar's filter item as a tap on it would.
        main.findViewById<Toolbar>(R.id.main_activity_toolbar).menu.performIdentifierAction(R.id.menu_feedback_filter, 0)
        waitUntil { loaded(main) }
    }

    @Test
    fun theListPagesFromTheServerAsItScrolls() {
        val main = openFeedback()
        // The first page holds ten items, ids 12 down to 3, newest first.
        assertEquals((12 downTo 3).map(Int::toString), adapter(main).items.map { it.id })
        val first = texts(cards(main).first())
        assertTrue(first.containsAll(listOf("Nikolay", "Our favourite place for Fridays.")))
        assertTrue(texts(cards(main)[2]).containsAll(listOf("Dmitry", "Answer", "Thank you, we have checked the oven.")))

        // Scrolling to the last row and laying out asks for the next page, which holds only ids 2
        // and 1.
        list(main).scrollToPosition(adapter(main).itemCount - 1)
        layout(main)
        waitUntil { adapter(main).items.size == 12 }
        assertEquals(listOf("2", "1"), adapter(main).items.drop(10).map { it.id })
        // The short last page ends the paging: the form and twelve cards, no loading row.
        assertEquals(13, adapter(main).itemCount)
    }

    @Test
    fun pullToRefreshReloadsTheListAndTheToolbarSwitchesBetweenAllAndMine() {
        AuthSettings.setToken(backend().addClient("+79990000001", "Vera"))
        val main = openFeedback()
        // One toggle switches to Mine, which is empty for a new client.
        toggleFilter(main)
        assertTrue(adapter(main).items.isEmpty())

        send(SendFeedbackRequest("Nice and warm", FeedBackType.POSITIVE, null, null)).getOrThrow()
        val refresh = main.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_feedback)
        // The listener is read from SwipeRefreshLayout's mListener field and called directly, in
        // place of a swipe gesture.
        ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(refresh, "mListener").onRefresh()
        waitUntil { adapter(main).items.isNotEmpty() }
        assertTrue(texts(cards(main).single()).containsAll(listOf("Vera", "Nice and warm")))

        // Everyone's feedback shows what the restaurant published, not the feedback just sent.
        toggleFilter(main)
        // Ten items, the first page of everyone's feedback.
        assertEquals(10, adapter(main).items.size)
        assertTrue(adapter(main).items.none { it.text == "Nice and warm" })
    }

    @Test
    fun allsPageThatAnswersAfterTheSwitchToMineIsLeftOut() {
        AuthSettings.setToken(backend().addClient("+79990000005", "Nina"))
        // Nina's feedback exists before the screen opens, so Mine has exactly one item.
        send(SendFeedbackRequest("Only mine", FeedBackType.POSITIVE, null, null)).getOrThrow()
        val main = openFeedback()
        // The end of the list asks for All's next page, and the switch comes before it answers.
        list(main).scrollToPosition(adapter(main).itemCount - 1)
        layout(main)
        toggleFilter(main)
        assertEquals(listOf("Only mine"), adapter(main).items.map { it.text })
    }

    @Test
    fun aCardsPictureOpensFullSize() {
        val main = openFeedback()
        val card = cards(main).first()
        // The first card carries a picture.
        val image = card.findViewById<WebImageView>(R.id.item_feedback_image)
        assertEquals(View.VISIBLE, image.visibility)
        image.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The preview is a dialog fragment tagged with its class name in the activity's fragment
        // manager.
        val preview = main.supportFragmentManager.findFragmentByTag(ImagePreviewDialog.PreviewFragment::class.java.name) as DialogFragment
        assertTrue(preview.dialog!!.isShowing)
    }

    @Test
    fun feedbackSentWithAPhotoShowsInMine() {
        AuthSettings.setToken(backend().addClient("+79990000002", "Gleb"))
        val main = openFeedback()
        val form = openForm(main)
        form.findViewById<TextView>(R.id.item_send_feedback_text).text = "Warm and tasty"
        // A kind must be chosen before sending; the next test shows the form refusing to send
        // without one.
        form.findViewById<View>(R.id.item_send_feedback_positive).performClick()
        form.findViewById<View>(R.id.item_send_feedback_image).performClick()
        val pick = shadowOf(main).nextStartedActivityForResult
        // The image button starts a content pick; its result is delivered by hand below.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val photo = byteArrayOf(1, 2, 3, 4)
        // The picked file sits in the app's cache dir, and its file Uri is returned as the pick's
        // data.
        val file = File(App.instance.cacheDir, "picked.jpg").apply { writeBytes(photo) }
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))

        form.findViewById<View>(R.id.item_send_feedback_send).performClick()
        // Sending is done when loading has ended and the form has collapsed.
        waitUntil { loaded(main) && form.findViewById<View>(R.id.item_send_feedback_container).visibility == View.GONE }
        toggleFilter(main)
        val mine = adapter(main).items.single()
        assertEquals("Warm and tasty", mine.text)
        assertEquals(FeedBackType.POSITIVE, mine.status)
        // The bytes served at imageUrl match the four that were written.
        assertArrayEquals(photo, URL(mine.imageUrl).readBytes())
        assertEquals(View.VISIBLE, cards(main).single().findViewById<View>(R.id.item_feedback_image).visibility)
    }

    @Test
    fun feedbackWithoutItsKindIsNotSentAndTheTextStopsAt595Characters() {
        AuthSettings.setToken(backend().addClient("+79990000003", "Lev"))
        val main = openFeedback()
        val form = openForm(main)
        val text = form.findViewById<TextView>(R.id.item_send_feedback_text)
        text.text = "a".repeat(600)
        // 600 characters are typed and 595 kept.
        assertEquals(595, text.text.length)

        // With no kind chosen, send neither collapses the form nor posts anything.
        form.findViewById<View>(R.id.item_send_feedback_send).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, form.findViewById<View>(R.id.item_send_feedback_container).visibility)
        // The list fetched from the backend afterwards has no items.
        assertTrue(send(FeedbackRequest(true, 10, null)).getOrThrow().items!!.isEmpty())
    }

    @Test
    fun theOrderChoiceListsTheClientsOrdersAwaitingFeedback() {
        AuthSettings.setToken(backend().addClient("+79990000004", "Mila"))
        // Three pickup orders; each id is read from the order object of the response.
        val ids = (1..3).map { send(OrderRequest()).getOrThrow().getAsJsonObject("order").get("id").asString }
        // ids[0] is pushed back by 24 * 60 and ids[1] by 2, in the units backend().backdate takes;
        // ids[2] is left as placed.
        backend().backdate(ids[0], 24 * 60)
        backend().backdate(ids[1], 2)
        val main = openFeedback()
        val form = openForm(main)
        val choice = form.findViewById<TextView>(R.id.item_send_feedback_select_order)
        // The orders awaiting feedback load on their own request, after the feedback list.
        waitUntil { layout(main); choice.text.toString() != App.instance.getString(R.string.feedback_select_order) }
        // The default choice shows today's date as dd.MM.yyyy.
        assertEquals("Order: " + DateFormatter("dd.MM.yyyy").format(Date()), choice.text.toString())

        choice.performClick()
        val orders = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.order_feedback_recycler)
        // The dialog lists ids[1] then ids[0]; ids[2], which was not backdated, is absent.
        assertEquals(listOf(ids[1], ids[0]), (orders.adapter as OrderFeedbackAdapter).items.map { it.id })

        // Feedback about the chosen order, the newest, takes it off the list.
        form.findViewById<View>(R.id.item_send_feedback_negative).performClick()
        form.findViewById<View>(R.id.item_send_feedback_send).performClick()
        waitUntil { form.findViewById<View>(R.id.item_send_feedback_container).visibility == View.GONE }
        // After the negative feedback on the chosen order, only ids[0] still awaits feedback.
        assertEquals(listOf(ids[0]), send(OrderFeedbackRequest()).getOrThrow().items!!.map { it.id })
    }

    @Test
    fun theLoadingRowPassesAClickToItsListener() {
        // Inflated without a parent, outside any list.
        val row = LayoutInflater.from(App.instance).inflate(R.layout.list_item_loading, null) as LoadingItemView
        var clicks = 0
        row.setListener(object : OnItemClickListener {
            override fun onItemClick() { clicks++ }
        })
        row.performClick()
        assertEquals(1, clicks)
    }
}
