/*
 * Drives the order-history screens end to end under Robolectric against backend(). placeOrders
 * logs a client in and posts order bodies, and openHistory opens the history section of
 * MainActivity. openDetails and returnResult carry a tapped card through
 * HistoryOrderDetailsActivity and hand its result back the way the system would. Rows and texts
 * are read only after layout, because RecyclerView attaches children during layout. The main
 * looper is advanced by hand with idle, so countdowns and the five-second location poll move only
 * when a test calls it. A few tests bind single views, such as BasketItemViewHolder and
 * CostTextView, directly.
 */
package com.norneno

import android.content.Intent
import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.core.data.storage.AuthSettings
import app.core.ui.screen.feedback.state.FeedbackOrderStore
import com.NorneNo.KurskMakPizza.R
import com.google.gson.JsonObject
import com.norneno.data.dto.foods.Modifier
import com.norneno.data.dto.history.CartOrderItem
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.domain.App
import com.norneno.domain.requests.BaseRequest
import com.norneno.domain.requests.OrderFeedbackRequest
import com.norneno.presentation.base.view.costView.CostTextView
import com.norneno.presentation.feature.feedback.adapter.FeedBackAdapter
import com.norneno.presentation.feature.history.activity.HistoryOrderDetailsActivity
import com.norneno.presentation.feature.history.location.LocationListener
import com.norneno.presentation.feature.history.location.ServerLocationPoller
import com.norneno.presentation.feature.history.view.BasketItemViewHolder
import com.norneno.presentation.feature.history.view.HistoryOrderItemView
import com.norneno.presentation.feature.history.view.HistoryTimeOrderItemView
import com.norneno.presentation.feature.main.activity.MainActivity
import com.norneno.presentation.feature.main.view.MainViewImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class HistoryTest {

    /** The basket's order, in the body placeOrder reads. */
    private class PlaceOrderRequest(override val body: Map<String, Any?>) : BaseRequest<JsonObject>("POST", "orders", JsonObject::class.java)

    /** Two Margheritas of 25 cm with cheese, brought: (390 + 50) * 2 + 150 for the delivery. */
    private val delivery = mapOf("payment_id" to "1", "delivery_method" to "delivery", "street" to "Lenina", "home" to "5", "apartment" to "12",
        "items" to listOf(mapOf("parameter_id" to 1011, "count" to 2, "modifiers" to listOf(mapOf("id" to 501, "count" to 1)))))
    /**
     * A pickup order for the same client: one item of parameter 1012 with no modifiers, collected
     * from pickup address 1.
     */
    private val pickup = mapOf("payment_id" to "1", "delivery_method" to "pickup", "pickup_address_id" to "1",
        "items" to listOf(mapOf("parameter_id" to 1012, "count" to 1)))

    /** A new client logs in and places these orders, oldest first; their ids. */
    private fun placeOrders(vararg bodies: Map<String, Any?>): List<String> {
        /**
         * addClient returns the token. Setting it before any order is sent makes every order
         * belong to that client.
         */
        AuthSettings.setToken(backend().addClient("+70000001300", "Ivan"))
        /**
         * Ids are collected in the order the bodies were given, so destructuring yields the oldest
         * first. getOrThrow makes a refused order fail the test at this point.
         */
        return bodies.map { send(PlaceOrderRequest(it)).getOrThrow().getAsJsonObject("order").get("id").asString }
    }

    private fun openHistory(count: Int): MainActivity {
        val main = launchMain()
        openSection(main, "Order history")
        // Waits for exactly count rows, not just any row, so the list has finished filling before
        // a test destructures it.
        waitUntil { rows(main).size == count }
        return main
    }

    private fun rows(main: MainActivity): List<View> {
        // RecyclerView attaches child views only during layout, so the screen is laid out before
        // childCount is read. Only attached rows are returned.
        layout(main)
        val list = section(main)!!.requireView().findViewById<RecyclerView>(R.id.section_list)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Moves the paused main looper's clock forward by the given seconds and runs every task that
     * falls due. This is what ticks countdowns and fires delayed polls.
     */
    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** Taps the card, opens the details screen it asked for and waits for the order; also the intent that started it. */
    private fun openDetails(main: MainActivity, card: View): Pair<HistoryOrderDetailsActivity, Intent> {
        card.performClick()
        // The card starts the details screen for a result. Its intent is kept so returnResult can
        // answer that same request.
        val started = shadowOf(main).nextStartedActivityForResult.intent
        // Robolectric only records the started intent, so the details screen is built from it
        // here.
        val details = Robolectric.buildActivity(HistoryOrderDetailsActivity::class.java, started).setup().get()
        // Total appears only once the order has loaded and been laid out, so its presence marks
        // the screen as ready.
        waitUntil { layout(details); texts(details.window.decorView).contains("Total") }
        return details to started
    }

    /** Hands the finished details screen's result to the history, as the system would. */
    private fun returnResult(main: MainActivity, details: HistoryOrderDetailsActivity, started: Intent) {
        // The result is handed back only after the details screen has finished itself.
        assertTrue(details.isFinishing)
        shadowOf(main).receiveResult(started, shadowOf(details).resultCode, shadowOf(details).resultIntent)
        // Gives the main screen one looper second to act on the result.
        idle(1)
    }

    /**
     * The menu section the main view shows now; tests use it to check where a returned result led.
     */
    private fun currentSection(main: MainActivity) = main.findViewById<MainViewImpl>(R.id.main_view).getCurrentType()

    @Test
    fun theHistoryShowsTheOrdersNewestFirstAndAnActiveOneCountsDown() {
        // Only the delivery order's id is kept. The pickup order, placed second, stays fresh.
        val (done, _) = placeOrders(delivery, pickup)
        // Only the delivery order is backdated by 90. It is expected as Done, while the pickup
        // order stays active.
        backend().backdate(done, 90)
        val main = openHistory(2)
        // Rows are newest first, so the pickup order is the timed row and the backdated delivery
        // order comes second.
        val (active, ended) = rows(main)
        assertTrue(active is HistoryTimeOrderItemView)
        assertTrue(texts(active).containsAll(listOf("Ready for pickup in", "Status: New", "Route")))
        assertTrue(ended is HistoryOrderItemView)
        // The ended row shows its total and the address built from the street, home and apartment
        // of the delivery body.
        assertTrue(texts(ended).containsAll(listOf("Done", "1030", "Lenina, 5, 12")))

        val timer = active.findViewById<TextView>(R.id.history_item_timer)
        val left = timer.text.toString()
        // A pickup placed moments ago shows less than an hour: 00:5x:xx, or 01:00:00 if no second
        // has passed yet. The message argument prints the actual text on failure.
        assertTrue(left, left.matches(Regex("00:5\\d:\\d\\d|01:00:00")))
        idle(2)
        // Two idle seconds later the text has ticked down. The fixed-width HH:MM:SS form lets a
        // plain string comparison order the two times.
        assertTrue(timer.text.toString() < left)
    }

    @Test
    fun anOrderOpensItsDetailsWithItsLinesTotalAddressAndStatusChanges() {
        val (done) = placeOrders(delivery)
        backend().backdate(done, 90)
        val main = openHistory(1)
        // Empty texts are dropped so that positions counted from Basket stay fixed.
        val texts = texts(openDetails(main, rows(main)[0]).first.window.decorView).filter { it.isNotEmpty() }
        val basket = texts.indexOf("Basket")
        assertEquals(listOf("Margherita", "25 cm", "Food options", "1. Cheese", "440.00 * 2 = 880.00", "Delivery", "150.00 * 1 = 150.00",
            "Total", "1030.00", "Order history"), texts.subList(basket + 1, basket + 11))
        // The status history follows the ten basket entries. Entries that start with a digit are
        // filtered out, leaving the five status names in order up to Done.
        assertEquals(listOf("New", "Confirmed", "Cooking", "On its way", "Done"), texts.drop(basket + 11).filter { !it[0].isDigit() })
        // The address fields and the payment method show as label and value pairs taken from the
        // delivery body.
        assertTrue(texts.containsAll(listOf("Status", "Done", "Street", "Lenina", "House", "5", "Apartment", "12", "Payment method", "Cash")))
    }

    @Test
    fun aLineBoundAgainShowsItsOwnOptionsAndNotTheWeightBefore() {
        // The row is inflated without a parent and then bound twice by one holder, as a recycled
        // row would be.
        val line = LayoutInflater.from(ContextThemeWrapper(App.instance, R.style.AppTheme)).inflate(R.layout.list_item_basket, null)
        val holder = BasketItemViewHolder(line)
        // The first line has no modifiers and carries a size after a dash in its name.
        holder.bind(CartOrderItem(null, "Margherita - 35 cm", null, null, 590.0, 1))
        holder.bind(CartOrderItem(null, "Pumpkin pie", listOf(Modifier(501, "Cheese", 50.0)), null, 200.0, 1))
        val options = line.findViewById<TextView>(R.id.history_details_modifier_name)
        // The second binding must show its own single modifier, numbered from 1.
        assertEquals(View.VISIBLE to "1. Cheese", options.visibility to options.text.toString())
        // It must also leave the weight text empty rather than keep anything from the first
        // binding.
        assertEquals("", line.findViewById<TextView>(R.id.basket_item_weight).text.toString())
    }

    @Test
    fun repeatPutsTheOrdersDishesBackIntoTheBasketAndOpensIt() {
        placeOrders(delivery)
        val main = openHistory(1)
        val (details, started) = openDetails(main, rows(main)[0])
        // Repeat rebuilds the basket from the order's lines and closes the details screen.
        details.findViewById<View>(R.id.history_details_reorder).performClick()
        waitUntil { details.isFinishing }

        // single() fails unless the basket holds exactly one line. So the delivery, shown as a
        // line in the details, must not be added.
        val line = App.instance.appComponent.cartManager().cartItems.single()
        assertEquals(1011 to 2, line.parameterId to line.count)
        // Only modifiers with a positive count are kept from the line's choices. The order's one
        // Cheese must come back with count 1.
        assertEquals(listOf("Cheese" to 1), line.chosenParameter.categoryModifiers!!.flatMap { it.modifiers!! }.filter { it.count > 0 }.map { it.name to it.count })
        returnResult(main, details, started)
        // The returned result switches the main screen to the basket.
        assertEquals(MenuTypeItem.BASKET, currentSection(main))
    }

    @Test
    fun theDetailsShowAFreeLineTheDiscountAndDeliveryThatAddUpAndRepeatLeavesTheFreeLineOut() {
        // Starts from the delivery body, removes the apartment and adds promo code PIZZA10.
        // Kotlin's map plus replaces items with two Margheritas and a lemonade bound to offer 1.
        placeOrders(delivery - "apartment" + ("promo_code" to "PIZZA10") + ("items" to listOf(mapOf("parameter_id" to 1011, "count" to 2),
            mapOf("parameter_id" to 2011, "count" to 1, "offer_id" to "1"))))
        val main = openHistory(1)
        val (details, started) = openDetails(main, rows(main)[0])
        val texts = texts(details.window.decorView).filter { it.isNotEmpty() }
        val basket = texts.indexOf("Basket")
        // The expected 852 is 780 less 10% (702) plus 150 for delivery, so the discount applies to
        // the dishes and not to the delivery.
        assertEquals(listOf("Margherita", "25 cm", "PIZZA10: -10%", "390.00 * 2 = 780.00", "Lemonade", "0.5 l", "free",
            "Delivery", "150.00 * 1 = 150.00", "Discount", "10%", "Total", "852.00"), texts.subList(basket + 1, basket + 14))
        details.findViewById<View>(R.id.history_details_reorder).performClick()
        waitUntil { details.isFinishing }
        // Only the paid line returns to the basket; the free offer line is left out.
        assertEquals(listOf(1011 to 2), App.instance.appComponent.cartManager().cartItems.map { it.parameterId to it.count })
        returnResult(main, details, started)
    }

    @Test
    fun aPreorderCountsDownToItsTime() {
        // The preorder time is three hours ahead, formatted in the device's default time zone.
        placeOrders(pickup + ("date_preorder" to SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(System.currentTimeMillis() + 3 * 3_600_000))))
        val main = openHistory(1)
        val left = rows(main)[0].findViewById<TextView>(R.id.history_item_timer).text.toString()
        // Shows 02:5x:xx or 03:00:00, so the countdown runs to the preorder time.
        assertTrue(left, left.matches(Regex("02:5\\d:\\d\\d|03:00:00")))
    }

    @Test
    fun aPickupOrderOffersTheRouteToItsPickupPoint() {
        placeOrders(pickup)
        val main = openHistory(1)
        // Tapping the route area first opens a dialog that names the pickup point's address.
        rows(main)[0].findViewById<View>(R.id.history_item_route_container).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Show the route to this address?\nLenina 1", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // idle(0) runs the tasks already queued, so the map intent started by the positive button
        // gets recorded.
        idle(0)
        // The expected coordinates are 51.73f and 36.19f widened to Double. Their decimal text is
        // not the same as the literal 51.73, and the geo URI must carry those exact digits.
        assertEquals("geo:${51.73f.toDouble()},${36.19f.toDouble()}?q=${51.73f.toDouble()},${36.19f.toDouble()}(On Lenina)",
            shadowOf(main).nextStartedActivity.data.toString())
    }

    @Test
    fun aDoneOrderOpensTheFeedbackFormForItAndTheFeedbackIsStoredForIt() {
        // Both orders are backdated, so both are done. The list puts the newer one first, so
        // rows[1] is the older order.
        val (older, newer) = placeOrders(delivery, pickup)
        backend().backdate(older, 90)
        backend().backdate(newer, 90)
        val main = openHistory(2)
        val (details, started) = openDetails(main, rows(main)[1])
        // Writing feedback stores the order as pending before the screen changes.
        details.findViewById<View>(R.id.history_details_write_feedback).performClick()
        assertEquals(older, FeedbackOrderStore.pendingOrder()!!.id)
        returnResult(main, details, started)
        assertEquals(MenuTypeItem.FEEDBACK, currentSection(main))

        // The list's first page and the orders awaiting feedback come in, then the form opens.
        val list = main.findViewById<RecyclerView>(R.id.list_feedback)
        // The list is ready once the adapter has items and the first row's progress is hidden. The
        // comparison == false also fails while the row is missing, because null is not false.
        waitUntil { layout(main); (list.adapter as FeedBackAdapter).items.isNotEmpty() && list.getChildAt(0)?.findViewById<View>(R.id.item_send_feedback_select_progress)?.isShown == false }
        // One more looper second lets the form open.
        idle(1)
        val form = list.getChildAt(0)
        assertTrue(form.findViewById<View>(R.id.item_send_feedback_container).isShown)
        form.findViewById<View>(R.id.item_send_feedback_positive).performClick()
        form.findViewById<View>(R.id.item_send_feedback_send).performClick()
        // Re-reads the orders still awaiting feedback until only one is left.
        waitUntil { send(OrderFeedbackRequest()).getOrThrow().items!!.size == 1 }
        // The one left is the newer order, so the feedback was stored for the older one.
        assertEquals(listOf(newer), send(OrderFeedbackRequest()).getOrThrow().items!!.map { it.id })
    }

    @Test
    fun theCourierIsPolledEveryFiveSecondsUntilTheScreenCloses() {
        val (order) = placeOrders(delivery)
        val backend = backend()
        // Backdated by 26, the order's row offers the map, with the title checked below.
        backend.backdate(order, 26)
        val main = openHistory(1)
        val mapTitle = rows(main)[0].findViewById<TextView>(R.id.history_item_location_map_title)
        assertEquals("Where is my order?", mapTitle.text.toString())
        rows(main)[0].findViewById<View>(R.id.history_item_location_map_container).performClick()
        assertEquals("Hide the map", mapTitle.text.toString())
        // Each round waits until backend() has counted the next poll, then idles five seconds so
        // the following poll falls due.
        for (polls in 1..3) {
            waitUntil { backend.locationPolls(order) == polls }
            idle(5)
        }
        // Leaving the history must stop the polling. The real-time sleep lets any request already
        // in flight land before the count is read.
        openSection(main, "About us")
        Thread.sleep(500)
        val polled = backend.locationPolls(order)
        // Fifteen more looper seconds would fit three polls if any were still scheduled, so the
        // count must not change.
        idle(15)
        Thread.sleep(500)
        assertEquals(polled, backend.locationPolls(order))

        // The places the stand-in reckons reach a listener, the courier driving on north-east.
        val places = mutableListOf<Pair<Double, Double>>()
        // A poller used on its own. The listener is set before setOrderId so the first place has
        // somewhere to go.
        val poller = ServerLocationPoller()
        poller.setListener(object : LocationListener {
            override fun setLocation(location: Pair<Double, Double>) {
                places.add(location)
            }
        })
        poller.setOrderId(order)
        waitUntil { places.size == 1 }
        // Backdating by one more moves the reckoned place on, and five idle seconds bring the next
        // poll.
        backend.backdate(order, 1)
        idle(5)
        waitUntil { places.size == 2 }
        // The polling is stopped once two places have arrived.
        poller.stop()
        // Both coordinates grow between the two polls, and the first latitude is already above
        // 51.73.
        assertTrue(places.toString(), places[0].first > 51.73 && places[1].first > places[0].first && places[1].second > places[0].second)
    }

    @Test
    fun aLinesTotalInTheCostPatternCountsEveryUnit() {
        val cost = CostTextView(App.instance)
        cost.setStringPattern("%.0f rub")
        // 150.5 * 3 = 451.5, which %.0f rounds half up to 452. Rounding the price first would give
        // 151 * 3 = 453, so the count multiplies the unrounded price.
        cost.showCostForCount(150.5, 3)
        assertTrue(cost.text.toString(), cost.text.endsWith(" = 452 rub"))
    }
}
