/*
 * Drives the basket section of the main screen under Robolectric, against the backend reached
 * through backend() and send(), using the cart manager the app component hands out. Each test
 * fills that cart with add, which takes dishes from a menu fetched once per test. It then launches
 * the main screen and opens the basket with openBasket. Assertions read the footer's text views,
 * the orders stored at the backend and the newest dialog from ShadowDialog. After a click that
 * changes the cart, settle or waitUntil runs before the screen is read. Payment tests build a
 * WebPaymentActivity from the intent the main screen started and hand its result code back; the
 * last three tests drive the wheel and bottom pickers on their own.
 */
package com.norneno

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.core.data.storage.AuthSettings
import com.NorneNo.KurskMakPizza.R
import com.norneno.data.dto.address.Address
import com.norneno.data.dto.foods.Food
import com.norneno.domain.App
import com.norneno.domain.requests.AddressSaveRequest
import com.norneno.domain.requests.MenuRequest
import com.norneno.presentation.base.view.BottomPickerView
import com.norneno.presentation.base.view.wheelPicker.DateWheelPicker
import com.norneno.presentation.base.view.wheelPicker.TimeWheelPicker
import com.norneno.presentation.feature.auth.activity.LoginActivity
import com.norneno.presentation.feature.basket.fragment.BasketFragment
import com.norneno.presentation.feature.main.activity.MainActivity
import com.norneno.presentation.feature.webpayment.activity.WebPaymentActivity
import com.norneno.presentation.feature.webpayment.view.NorneNoWebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import java.net.URL
import java.time.Duration
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class BasketScreenTest {
    /**
     * The cart comes from the app component, so whatever add puts in it is what the launched
     * screen shows, and tests read its items, promo offers and emptiness directly.
     */
    private val cart by lazy { App.instance.appComponent.cartManager() }
    /**
     * Fetched once per test instance, so changes add makes to a Food stay on that object for later
     * calls in the same test.
     */
    private val menu by lazy { send(MenuRequest()).getOrThrow() }

    /**
     * Sets parameterCount on the cached menu Food and passes it to addFood; withCheese raises the
     * count of the first modifier in the first modifier category, and because the Food is shared,
     * a second withCheese call on the same dish raises it again.
     */
    private fun add(foodId: Int, count: Int, withCheese: Boolean = false) {
        val food: Food = menu.foods.first { it.id == foodId }
        if (withCheese) food.chosenParameter.categoryModifiers!![0].modifiers!![0].incCount()
        cart.addFood(food.apply { parameterCount = count })
    }

    /**
     * The phone is +7000 followed by up to seven digits of System.nanoTime, so logins within one
     * run rarely repeat a number; the returned token is stored in AuthSettings and also returned
     * for later backend().ordersOf lookups.
     */
    private fun logIn(): String = backend().addClient("+7000${System.nanoTime() % 10_000_000}", "Anna").also { AuthSettings.setToken(it) }

    /** Opens the basket section and waits for its footer, which shows once the delivery terms came. */
    private fun openBasket(main: MainActivity): View {
        openSection(main, "Basket")
        assertTrue(section(main) is BasketFragment)
        val view = section(main)!!.requireView()
        waitUntil { view.findViewById<View>(R.id.basket_footer).isShown }
        settle()
        return view
    }

    /** Lets the basket's notice and the cost animations run out. */
    private fun settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    private fun rows(main: MainActivity, view: View): List<View> {
        // Lays the screen out first so the RecyclerView has attached its rows; only attached
        // children are returned, in list order.
        layout(main)
        val list = view.findViewById<RecyclerView>(R.id.basket_list)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Throws if the newest dialog is not an AlertDialog or has no message view.
     */
    private fun latestDialogText() = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text.toString()

    @Test
    fun theBasketShowsItsLinesWithTheirPricesAndTheTotals() {
        add(103, 2)
        add(101, 1, withCheese = true)
        val main = launchMain()
        val view = openBasket(main)
        val rows = rows(main, view)
        assertEquals(listOf("Pepperoni", "Margherita"), rows.map { text(it, R.id.basket_item_name) })
        // Two Pepperonis at 490.00 each make 980.00.
        assertEquals("490.00 * 2 = 980.00", text(rows[0], R.id.basket_item_cost))
        assertEquals("the cheese is counted in", "440.00 * 1 = 440.00", text(rows[1], R.id.basket_item_cost))
        // The Margherita's row lists its cheese modifier under the dish.
        assertEquals("1. Cheese", text(rows[1], R.id.history_details_modifier_name))
        // 980 + 440 = 1420 for the dishes; the 150 delivery brings the total to 1570.
        assertEquals("1420", text(view, R.id.footer_basket_sum))
        assertEquals("150", text(view, R.id.footer_basket_dost))
        assertEquals("1570", text(view, R.id.footer_basket_total))
    }

    @Test
    fun theLoginTheHintStartsReturnsToTheBasketWithTheClientsBonuses() {
        add(103, 1)
        add(101, 1)
        val main = launchMain()
        val view = openBasket(main)
        // A guest sees the registration prompt instead of the bonus row.
        assertTrue("a guest is asked to register for the order's bonuses", view.findViewById<View>(R.id.footer_basket_registration).isShown)
        view.findViewById<View>(R.id.footer_basket_registration_view).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // The login screen covers the main screen until the client is logged in.
        val controller = ReflectionHelpers.getField<ActivityController<MainActivity>>(shadowOf(main), "controller")
        // Stopping the main screen, logging in and then restarting it lets the screen pick up the
        // stored token when it resumes, as it would after the login screen closes.
        controller.pause().stop()
        logIn()
        controller.restart().resume()
        // The bonus row appears only once the basket has reloaded as the logged-in client.
        waitUntil { view.findViewById<View>(R.id.footer_basket_bonus).isShown }
        assertFalse(view.findViewById<View>(R.id.footer_basket_registration).isShown)
        assertTrue(section(main) is BasketFragment)
    }

    @Test
    fun theBasketOpensAgainAndAgainWithItsLinesAndTotals() {
        add(103, 2)
        val main = launchMain()
        // Each round reopens the basket from the menu section and checks that the single line and
        // the 980 + 150 = 1130 total neither drift nor repeat.
        repeat(3) {
            val view = openBasket(main)
            assertEquals(listOf("Pepperoni"), rows(main, view).map { text(it, R.id.basket_item_name) })
            assertEquals("1130", text(view, R.id.footer_basket_total))
            openSection(main, "Menu")
        }
    }

    @Test
    fun onlyTheLinesThatCountMakeUpFreeDeliveryAndTheDiscountsAndTheStandInAgrees() {
        val token = logIn()
        add(101, 4)
        add(102, 1)
        val main = launchMain()
        val view = openBasket(main)
        view.findViewById<EditText>(R.id.basket_promo_code_edit).setText("PIZZA10")
        view.findViewById<View>(R.id.basket_promo_code_apply).performClick()
        // Applying the code is done once the cart holds the promo offer; settle then lets the
        // totals animate to their final values.
        waitUntil { cart.promoOffers.isNotEmpty() }
        settle()
        assertEquals("2080", text(view, R.id.footer_basket_sum))
        // The Diavola counts towards nothing: the automatic 5 % (from 2000) and PIZZA10's 10 % are off the
        // Margheritas' 1560 only, and 1560 - 234 is under the free-delivery sum.
        assertEquals("234", text(view, R.id.footer_basket_discount))
        assertEquals("150", text(view, R.id.footer_basket_dost))
        // 2080 - 234 + 150 = 1996, and the order the backend stores must carry the same total.
        assertEquals("1996", text(view, R.id.footer_basket_total))

        view.findViewById<EditText>(R.id.basket_order_street).setText("Lenina")
        view.findViewById<EditText>(R.id.basket_order_home).setText("5")
        view.findViewById<View>(R.id.basket_order_button).performClick()
        // An accepted order empties the cart, which is what the wait watches for.
        waitUntil { cart.isCartEmpty }
        assertEquals(1996.0, backend().ordersOf(token).single().get("total").asDouble, 0.001)
    }

    @Test
    fun anOrderUnderTheMinimumOrWithoutAHouseIsRefusedWithItsMessage() {
        val token = logIn()
        add(103, 2)
        val main = launchMain()
        val view = openBasket(main)
        view.findViewById<EditText>(R.id.basket_order_street).setText("Lenina")
        view.findViewById<EditText>(R.id.basket_order_home).setText("5")
        view.findViewById<View>(R.id.basket_order_button).performClick()
        waitUntil { ShadowDialog.getLatestDialog() != null }
        // Two Pepperonis make 980, yet the refusal counts 0.00 towards the minimum, so the
        // Pepperoni does not count towards it.
        assertEquals("The minimum order is 500.00; the dishes that count towards it come to 0.00", latestDialogText())

        // Kept so that the second wait ends on a new dialog rather than on this refusal.
        val refusal = ShadowDialog.getLatestDialog()
        // Two Margheritas now meet the minimum, so the empty house field is what refuses the
        // second try.
        add(101, 2)
        settle()
        view.findViewById<EditText>(R.id.basket_order_home).setText("")
        view.findViewById<View>(R.id.basket_order_button).performClick()
        waitUntil { ShadowDialog.getLatestDialog() != refusal }
        assertEquals("Fill in: home", latestDialogText())
        // Neither refusal left an order at the backend.
        assertTrue(backend().ordersOf(token).isEmpty())
    }

    @Test
    fun plusMinusAndDeleteChangeTheLinesThroughTheBasket() {
        add(103, 2)
        add(201, 1)
        val main = launchMain()
        val view = openBasket(main)
        // Rows follow the order in which dishes were added: row 0 is the Pepperoni (parameter
        // 1031) and row 1 the lemonade (2011).
        rows(main, view)[0].findViewById<View>(R.id.counterPlusHorizontalContainer).performClick()
        settle()
        assertEquals(3, cart.cartItems[0].count)
        assertEquals("490.00 * 3 = 1470.00", text(rows(main, view)[0], R.id.basket_item_cost))
        // The lemonade holds one item, so minus removes its line instead of leaving a count of 0.
        rows(main, view)[1].findViewById<View>(R.id.counterMinusHorizontalContainer).performClick()
        settle()
        assertEquals("the lemonade's last item takes its line", listOf(1031), cart.cartItems.map { it.parameterId })
        // Three Pepperonis at 490 make 1470, with no lemonade left.
        assertEquals("1470", text(view, R.id.footer_basket_sum))

        // A free line tied to offer "1" goes straight into the cart; its row hides the count
        // control, and only delete can remove it.
        cart.addCartItem(com.norneno.data.dto.cart.CartItem(menu.foods.first { it.id == 201 }, menu.foods.first { it.id == 201 }.chosenParameter, 1)
            .apply { isFreeItem = true; offerId = "1" })
        settle()
        val free = rows(main, view)[1]
        assertFalse(free.findViewById<View>(R.id.basket_item_count).isShown)
        free.findViewById<View>(R.id.basket_item_delete).performClick()
        settle()
        assertEquals("delete takes the free line", listOf(1031), cart.cartItems.map { it.parameterId })
    }

    @Test
    fun pickupDropsDeliveryAndPayingWithBonusesLowersTheTotal() {
        logIn()
        add(103, 2)
        val main = launchMain()
        val view = openBasket(main)
        // The bonus row shows once the client's balance has loaded.
        waitUntil { view.findViewById<View>(R.id.footer_basket_bonus).isShown }
        settle()
        assertEquals("1130", text(view, R.id.footer_basket_total))
        assertEquals("the client's balance can pay", "Pay with bonuses: 480 bonuses", text(view, R.id.footer_basket_bonus_text))

        // Spending the 480 bonuses takes the total from 1130 to 650.
        view.findViewById<View>(R.id.footer_basket_bonus_switch).performClick()
        settle()
        assertEquals("650", text(view, R.id.footer_basket_total))

        // Pickup drops the 150 delivery, so 650 becomes 500, and isReady holds although no address
        // was typed.
        view.findViewById<View>(R.id.footer_basket_pickup_switch).performClick()
        settle()
        assertFalse(view.findViewById<View>(R.id.footer_basket_delivery_group).isShown)
        assertEquals("500", text(view, R.id.footer_basket_total))
        assertTrue(cart.isReady())
    }

    @Test
    fun aValidPromoCodeLowersTheTotalAndAnUnknownOneIsRefusedWithItsMessage() {
        add(101, 2)
        val main = launchMain()
        val view = openBasket(main)
        val code = view.findViewById<EditText>(R.id.basket_promo_code_edit)
        val apply = view.findViewById<View>(R.id.basket_promo_code_apply)

        // An unknown code brings the refusal dialog and leaves promoOffers empty.
        code.setText("NOPE")
        apply.performClick()
        waitUntil { ShadowDialog.getLatestDialog() != null }
        assertEquals("The promo code NOPE does not exist or has ended", latestDialogText())
        assertTrue(cart.promoOffers.isEmpty())

        code.setText("PIZZA10")
        apply.performClick()
        waitUntil { cart.promoOffers.isNotEmpty() }
        settle()
        // 10 % of the two Margheritas' 780 is 78.
        assertEquals("78", text(view, R.id.footer_basket_discount))
        assertEquals("780 - 78 + 150", "852", text(view, R.id.footer_basket_total))
        assertFalse("one promo code to a basket", view.findViewById<View>(R.id.footer_basket_promo_container).isShown)
    }

    @Test
    fun anOrderInCashReachesTheStandInAndTheBasketEmpties() {
        val token = logIn()
        add(101, 2)
        val main = launchMain()
        val view = openBasket(main)
        view.findViewById<EditText>(R.id.basket_order_street).setText("Lenina")
        view.findViewById<EditText>(R.id.basket_order_home).setText("5")
        // Cash is the payment shown before anything is picked.
        assertEquals("Payment: Cash", text(view, R.id.basket_order_payment))
        view.findViewById<View>(R.id.basket_order_button).performClick()
        // The confirmation dialog appears once the backend has accepted the order.
        waitUntil { ShadowDialog.getLatestDialog() != null }
        settle()

        val order = backend().ordersOf(token).single()
        assertEquals("Order ${order.get("order_number").asString} is placed", latestDialogText())
        // Two Margheritas make 780; the 150 delivery brings the total to 930.
        assertEquals(930.0, order.get("total").asDouble, 0.001)
        assertEquals("Cash", order.get("payment_method").asString)
        assertEquals("Lenina", order.get("street").asString)
        assertTrue(cart.isCartEmpty)
        // Once the cart is empty, the screen switches to its empty view.
        assertTrue(view.findViewById<View>(R.id.basket_empty).isShown)
    }

    @Test
    fun anOrderGoesToASavedAddressForTheDayAndTimeChosenOnTheWheels() {
        val token = logIn()
        // The address is saved before launch so that the basket's address button shows once
        // addresses load.
        send(AddressSaveRequest(Address(name = "Home", street = "Lenina", home = "5", apartment = "12"))).getOrThrow()
        add(101, 2)
        val main = launchMain()
        val view = openBasket(main)
        waitUntil { view.findViewById<View>(R.id.basket_order_address).isShown }
        view.findViewById<View>(R.id.basket_order_address).performClick()
        // Item 0 of the sheet in the activity's fragment manager is the single saved address, and
        // choosing it fills the street field.
        pick(main.supportFragmentManager, 0)
        assertEquals("Lenina", text(view, R.id.basket_order_street))

        assertEquals("Time: as soon as possible", text(view, R.id.basket_order_time))
        view.findViewById<View>(R.id.basket_order_time).performClick()
        // The time wheels open in the basket fragment's child fragment manager, unlike the address
        // and payment sheets.
        val wheels = sheet(section(main)!!.childFragmentManager)
        val days = wheels.findViewById<DateWheelPicker>(R.id.order_time_date)
        days.setSelectedItemPosition(1, false)
        // Setting the position does not notify the listener, so onItemSelected is called by hand
        // to make the time wheel rebuild for day 1.
        days.onItemSelected(days, null, 1)
        val times = wheels.findViewById<TimeWheelPicker>(R.id.order_time_time)
        assertEquals("a later day starts at midnight", "00:00", times.data.first().toString())
        // Times run from 00:00 to 23:55 in five-minute steps, so position 150 is 750 minutes after
        // midnight, which is 12:30.
        times.setSelectedItemPosition(150, false)
        wheels.findViewById<View>(R.id.bottomDialogButton).performClick()
        // Read after confirming, so the expected preorder date uses the day the wheel held.
        val day = days.date!!
        assertTrue(text(view, R.id.basket_order_time), text(view, R.id.basket_order_time).endsWith(" 12:30"))

        view.findViewById<View>(R.id.basket_order_button).performClick()
        waitUntil { cart.isCartEmpty }
        val order = backend().ordersOf(token).single()
        assertEquals("12", order.get("apartment").asString)
        // The expected string adds one to day.month, so the test treats that field as counted from
        // zero.
        assertEquals(String.format("%04d-%02d-%02d 12:30:00", day.year, day.month + 1, day.day), order.get("date_preorder").asString)
    }

    @Test
    fun aCardOrderOpensThePaymentPageWhoseSuccessOrFailureUrlClosesItWithItsResult() {
        val token = logIn()
        add(103, 1)
        val main = launchMain()
        val view = openBasket(main)
        // Pickup is chosen so that the order needs no street or house.
        view.findViewById<View>(R.id.footer_basket_pickup_switch).performClick()
        view.findViewById<View>(R.id.basket_order_payment).performClick()
        // Item 1 of the payment sheet is the online card.
        pick(main.supportFragmentManager, 1)
        settle()
        assertEquals("Payment: Visa/MasterCard(Online)", text(view, R.id.basket_order_payment))

        // Each call places a new order and returns its payment activity after the given ending has
        // closed it. Clearing the started activities first makes the wait see only this order's
        // start.
        fun pay(url: String): WebPaymentActivity {
            shadowOf(main).clearNextStartedActivities()
            view.findViewById<View>(R.id.basket_order_button).performClick()
            waitUntil { shadowOf(main).peekNextStartedActivityForResult() != null }
            val started = shadowOf(main).nextStartedActivityForResult
            assertEquals(MainActivity.REQUEST_PAYMENT, started.requestCode)
            // last() because the order from the failed payment stays at the backend when pay runs
            // a second time.
            val order = backend().ordersOf(token).last()
            val page = started.intent.getStringExtra("EXTRA_URL")!!
            assertTrue(page, page.endsWith("payments/?transaction_id=${order.get("id").asString}"))
            // Robolectric does not run the started intent, so the payment activity is built from
            // it and set up by hand.
            val payment = Robolectric.buildActivity(WebPaymentActivity::class.java, started.intent).setup().get()
            val web = payment.findViewById<NorneNoWebView>(R.id.payment_d3s_view)
            assertEquals(page, shadowOf(web).lastLoadedUrl)
            // A page start whose path puts fail or success after payments/ ends the payment
            // activity; the transaction id stays on the URL.
            shadowOf(web).webViewClient.onPageStarted(web, page.replace("payments/", "payments/$url"), null)
            assertTrue(payment.isFinishing)
            // Feeds the payment activity's result code back to the main screen as the answer to
            // its intent, then idles so the result dialog shows.
            shadowOf(main).receiveResult(started.intent, shadowOf(payment).resultCode, null)
            shadowOf(Looper.getMainLooper()).idle()
            return payment
        }

        assertEquals(Activity.RESULT_CANCELED, shadowOf(pay("fail")).resultCode)
        assertEquals("The payment failed", latestDialogText())
        assertFalse("an unpaid basket is kept", cart.isCartEmpty)

        assertEquals(Activity.RESULT_OK, shadowOf(pay("success")).resultCode)
        assertEquals("The order is paid", latestDialogText())
        assertTrue(cart.isCartEmpty)
        // The second order also stays a pickup at the backend.
        assertEquals("pickup", backend().ordersOf(token).last().get("delivery_method").asString)
    }

    @Test
    fun aGooglePayOrderPassesItsThreeDSecureCheckOnThePaymentScreen() {
        val token = logIn()
        add(103, 1)
        val main = launchMain()
        val view = openBasket(main)
        view.findViewById<View>(R.id.footer_basket_pickup_switch).performClick()
        view.findViewById<View>(R.id.basket_order_payment).performClick()
        // Item 2 of the payment sheet is Google Pay.
        pick(main.supportFragmentManager, 2)
        assertEquals("Payment: Google Pay", text(view, R.id.basket_order_payment))
        shadowOf(main).clearNextStartedActivities()
        view.findViewById<View>(R.id.basket_order_button).performClick()
        waitUntil { shadowOf(main).peekNextStartedActivityForResult() != null }
        val payment = Robolectric.buildActivity(WebPaymentActivity::class.java, shadowOf(main).nextStartedActivityForResult.intent).setup().get()
        val web = payment.findViewById<NorneNoWebView>(R.id.payment_d3s_view)
        val check = shadowOf(web).lastLoadedUrl
        // With Google Pay, the first page loaded is the 3-D Secure check rather than the payment
        // page.
        assertTrue(check, check.contains("payments/3ds?transaction_id="))

        // The page that confirming leads to hands its result to the app, as the WebView would run its script.
        val result = Regex("showPage\\('(.*)'\\)").find(URL(check.replace("3ds?", "3ds_pay?")).readText())!!.groupValues[1]
        // The object registered under D3SInterface; its showPage is called through reflection with
        // the captured argument.
        val bridge = shadowOf(web).getJavascriptInterface("D3SInterface")
        bridge.javaClass.getMethod("showPage", String::class.java).apply { isAccessible = true }.invoke(bridge, result)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(payment.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(payment).resultCode)
        // A passed check closes the payment with RESULT_OK, and the backend marks the order as
        // prepaid.
        assertTrue(backend().ordersOf(token).single().get("prepayment").asBoolean)
    }

    @Test
    fun theWheelsRunThroughTheirLastDayAndTheDaysLastTime() {
        val start = Calendar.getInstance().apply { set(2024, 4, 1, 10, 0, 0) }
        val days = DateWheelPicker(App.instance)
        days.setCurrentMillis(start.timeInMillis, false)
        // From 10:00, an end 47 hours later falls at 09:00 two days on; that day still counts, so
        // the wheel holds three days.
        days.setEndMillis(start.timeInMillis + Duration.ofHours(47).toMillis())
        assertEquals("the 3rd at 09:00 is the last day", 3, days.data.size)

        val times = TimeWheelPicker(App.instance)
        // Milliseconds are zeroed so the base lies exactly on midnight.
        val midnight = Calendar.getInstance().apply { set(2024, 4, 1, 0, 0, 0); set(Calendar.MILLISECOND, 0) }
        times.setMaxMillis(midnight.timeInMillis + Duration.ofHours(10).toMillis(), false)
        times.setMinMillis(midnight.timeInMillis + Duration.ofDays(1).toMillis(), false)
        times.setBaseCalendar(midnight)
        // The base day's last slot is 23:55, five minutes before the next midnight.
        assertEquals("23:55", times.data.last().toString())
    }

    @Test
    fun aPickerShownAgainTurnsToTheFirstItemWhenItIsTheSelectedOne() {
        val picker = BottomPickerView(App.instance)
        var chosen = ""
        // The first showing selects Google Pay, the third item.
        picker.showPicker(listOf("Cash", "Card", "Google Pay"), "Google Pay", {}) { chosen = it }
        // Showing again with Cash, the first item, must turn the wheel back to position 0;
        // otherwise Done would report the item left over from the first showing.
        picker.showPicker(listOf("Cash", "Card", "Google Pay"), "Cash", {}) { chosen = it }
        picker.findViewById<View>(R.id.bottomPickerDone).performClick()
        assertEquals("Cash", chosen)
    }
}
