/*
 * Runs the basket screen. It listens to the CartManager and redraws the lines, the footer and the
 * order choices on every cart change. It loads the delivery terms and the special offers once per
 * view, and the client's balance and addresses each time the fragment starts. The delivery terms
 * supply the ways to pay and the pickup points, select the first of each and bind the footer;
 * until they arrive, the footer and the order block stay hidden. placeOrder sends the choices as a
 * map, and the server's answer decides whether a payment page opens or the basket is cleared at
 * once.
 */
package com.norneno.presentation.feature.basket.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.data.model.address.AddressesResponse
import app.core.data.model.delivery.DeliveryResponse
import app.core.data.model.offers.PromoOfferResponse
import app.core.data.model.offers.SpecialOffersResponse
import app.core.data.model.order.OrderResponse
import app.core.data.storage.AppConfig
import app.core.data.storage.AuthSettings
import app.core.ui.base.activity.BaseActivity
import app.core.ui.base.dialog.positiveButton
import app.core.ui.base.dialog.showDialog
import app.core.ui.base.fragment.BaseFragment
import app.core.utils.SpinnerDialog
import app.core.utils.setVisible
import com.NorneNo.KurskMakPizza.R
import com.norneno.data.dto.Client
import com.norneno.data.dto.PickupAddress
import com.norneno.data.dto.address.Address
import com.norneno.data.dto.cart.CartItem
import com.norneno.data.dto.payment.Payment
import com.norneno.domain.App
import com.norneno.domain.CartManager
import com.norneno.domain.date.CalendarSource
import com.norneno.domain.date.DateFormatter
import com.norneno.domain.managers.DeliveryState
import com.norneno.domain.managers.OfferValidator
import com.norneno.domain.managers.SumManager
import com.norneno.domain.network.callback.RequestBuilder
import com.norneno.domain.requests.AddressesRequest
import com.norneno.domain.requests.ClientRequest
import com.norneno.domain.requests.DeliveryRequest
import com.norneno.domain.requests.OrderRequest
import com.norneno.domain.requests.PromoCodeRequest
import com.norneno.domain.requests.SpecialOffersRequest
import com.norneno.presentation.base.bottomDialog.BottomDialog
import com.norneno.presentation.base.view.LoadingView
import com.norneno.presentation.base.view.wheelPicker.DateWheelPicker
import com.norneno.presentation.base.view.wheelPicker.TimeWheelPicker
import com.norneno.presentation.feature.basket.adapter.BasketAdapter
import com.norneno.presentation.feature.basket.view.BasketFooterView
import com.norneno.presentation.feature.basket.view.BasketItemHolder
import com.norneno.presentation.feature.main.activity.MainActivity
import com.norneno.presentation.feature.webpayment.activity.WebPaymentActivity
import java.util.Calendar
import java.util.concurrent.TimeUnit
import promo.PromoCodeListener

/**
 * The basket section: its lines, the footer with the totals, and the order: how to pay, the
 * pickup point or the address, and the order button. An order paid online goes on to the payment
 * page; MainActivity takes its result.
 */
class BasketFragment : BaseFragment(), CartManager.CartListener, BasketItemHolder.BasketItemListener, PromoCodeListener {
    /**
     * The app-wide cart; the adapter reads its cartItems list directly, and this fragment is one
     * of its listeners.
     */
    private val cartManager = App.instance.appComponent.cartManager()
    /**
     * Holds the delivery terms and the bonus balance that the footer and rows sum with; load and
     * loadClient fill it.
     */
    private val sumManager = SumManager()
    /**
     * Checks offers against this cart; load puts the current offers into its holder.
     */
    private val offerValidator = OfferValidator(cartManager)
    /** Set once the delivery terms came; the footer is bound then. */
    private var deliveryState: DeliveryState? = null
    /**
     * Ways to pay and pickup points come from the delivery terms; each choice starts as the first
     * of its list, or null when the list is empty.
     */
    private var payments: List<Payment> = emptyList()
    private var payment: Payment? = null
    private var pickupAddresses: List<PickupAddress> = emptyList()
    private var pickupAddress: PickupAddress? = null
    /**
     * Filled only for a logged-in client; with none, the saved-address picker stays hidden.
     */
    private var addresses: List<Address> = emptyList()
    private var address: Address? = null
    /** The time the order is for, chosen on the day and time wheels; null for as soon as possible. */
    private var preorder: Calendar? = null
    private lateinit var adapter: BasketAdapter
    private lateinit var footer: BasketFooterView

    /**
     * Looked up on every use: requireActivity throws once the fragment is detached, and the cast
     * needs a BaseActivity host.
     */
    private val controller get() = (requireActivity() as BaseActivity).requestController()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_basket, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        footer = view.findViewById(R.id.basket_footer)
        // The adapter holds the cart's own list, so onCartChanged only has to notify it.
        adapter = BasketAdapter(cartManager.cartItems, this, sumManager)
        view.findViewById<RecyclerView>(R.id.basket_list).also {
            it.layoutManager = LinearLayoutManager(view.context)
            it.adapter = adapter
        }
        // Picking a way to pay redraws the choices, so the label shows the new name.
        view.findViewById<View>(R.id.basket_order_payment).setOnClickListener { anchor ->
            SpinnerDialog.show(anchor, payments, payment, { it.name.orEmpty() }) {
                payment = it
                showOrderChoices()
            }
        }
        view.findViewById<View>(R.id.basket_order_pickup_address).setOnClickListener { anchor ->
            SpinnerDialog.show(anchor, pickupAddresses, pickupAddress, { it.getShowingPickupAddress() }) {
                pickupAddress = it
                showOrderChoices()
            }
        }
        // Picking a saved address copies its street and house into the editable fields; the
        // apartment is read from the picked address when the order is sent.
        view.findViewById<View>(R.id.basket_order_address).setOnClickListener { anchor ->
            SpinnerDialog.show(anchor, addresses, address, { it.name ?: it.street.orEmpty() }) {
                address = it
                view.findViewById<EditText>(R.id.basket_order_street).setText(it.street)
                view.findViewById<EditText>(R.id.basket_order_home).setText(it.home)
            }
        }
        view.findViewById<View>(R.id.basket_order_time).setOnClickListener { showTimePicker() }
        view.findViewById<View>(R.id.basket_order_button).setOnClickListener { placeOrder() }
        // Registered here and removed in onDestroyView, so cart changes reach only a live view;
        // the direct call draws the current cart before any request returns.
        cartManager.addListener(this)
        onCartChanged()
        load()
    }

    override fun onDestroyView() {
        cartManager.removeListener(this)
        // The next view's footer is bound when the delivery terms come again.
        deliveryState = null
        super.onDestroyView()
    }

    /** Back in front, as after the login the footer's hint started, the basket shows the logged-in client's part. */
    override fun onStart() {
        super.onStart()
        // Runs on every start, so a login made elsewhere shows here once the screen is back in
        // front.
        loadClient()
    }

    /** The delivery terms with the pickup points and ways to pay, and the offers. */
    private fun load() {
        val delivery = RequestBuilder<DeliveryResponse>()
        delivery.setSuccessCallback {
            // The delivery terms go into the sums first, so the footer bound below computes with
            // them.
            sumManager.delivery = it.delivery
            payments = it.payments.orEmpty()
            payment = payments.firstOrNull()
            pickupAddresses = it.pickupAddresses.orEmpty()
            pickupAddress = pickupAddresses.firstOrNull()
            // The response can arrive after the view is gone; then only the data is kept, and the
            // next view binds its footer from its own load.
            if (view != null) {
                deliveryState = DeliveryState(it.delivery).also { state -> footer.bind(cartManager, state, sumManager, this, offerValidator) }
                onCartChanged()
            }
        }
        controller.execute(DeliveryRequest(), delivery)

        val offers = RequestBuilder<SpecialOffersResponse>()
        offers.setSuccessCallback {
            // The whole response goes to the validator's holder, but only the automatic offers go
            // into the cart.
            offerValidator.getOffersHolder().setCurrent(it)
            cartManager.setOffers(it.specialOffers.filter { offer -> offer.isAutomatic })
            onCartChanged()
        }
        controller.execute(SpecialOffersRequest(), offers)
    }

    /** The client's bonus balance and saved addresses; none before the client logs in. */
    private fun loadClient() {
        if (AuthSettings.isAuthorized()) {
            val client = RequestBuilder<Client>()
            client.setSuccessCallback {
                AppConfig.setUserId(it.userId)
                // A missing balance counts as 0.0 bonuses.
                sumManager.bonusBalance = it.balance ?: 0.0
                onCartChanged()
            }
            controller.execute(ClientRequest(), client)

            val addressList = RequestBuilder<AddressesResponse>()
            addressList.setSuccessCallback {
                addresses = it.addresses
                // Addresses change only which order fields show, so only the choices are redrawn.
                showOrderChoices()
            }
            controller.execute(AddressesRequest(), addressList)
        }
    }

    override fun onCartChanged() {
        // Request callbacks can call this with no view; nothing is drawn then.
        val view = view ?: return
        adapter.notifyDataSetChanged()
        view.findViewById<View>(R.id.basket_empty).setVisible(cartManager.isCartEmpty)
        view.findViewById<View>(R.id.basket_content).setVisible(!cartManager.isCartEmpty)
        // The footer and the order block wait for the delivery terms, because the footer is bound
        // only then.
        footer.setVisible(deliveryState != null)
        view.findViewById<View>(R.id.basket_order).setVisible(deliveryState != null)
        if (deliveryState != null) footer.refresh()
        showOrderChoices()
    }

    /** The pickup point for pickup, the address fields for delivery. */
    private fun showOrderChoices() {
        val view = view ?: return
        // When cartManager.isReady() holds, the order is for pickup: the pickup point shows and
        // the street and house fields hide; otherwise it is the reverse.
        val pickup = cartManager.isReady()
        view.findViewById<TextView>(R.id.basket_order_payment).text = getString(R.string.basket_order_payment, payment?.name.orEmpty())
        view.findViewById<TextView>(R.id.basket_order_pickup_address).also {
            it.setVisible(pickup)
            it.text = getString(R.string.basket_order_pickup_address, pickupAddress?.getShowingPickupAddress().orEmpty())
        }
        // The saved-address picker also needs at least one saved address.
        view.findViewById<View>(R.id.basket_order_address).setVisible(!pickup && addresses.isNotEmpty())
        view.findViewById<View>(R.id.basket_order_street).setVisible(!pickup)
        view.findViewById<View>(R.id.basket_order_home).setVisible(!pickup)
        // With no preorder, the time reads as the soon text; a chosen time shows the weekday, day,
        // month, hours and minutes.
        view.findViewById<TextView>(R.id.basket_order_time).text = getString(R.string.basket_order_time,
            preorder?.let { DateFormatter("EEE dd MMM HH:mm").format(it.time) } ?: getString(R.string.basket_order_time_soon))
    }

    /** The day and time wheels, from the delivery time on and for a week; the button orders for the time chosen. */
    private fun showTimePicker() {
        val picker = layoutInflater.inflate(R.layout.view_order_time, null)
        val days = picker.findViewById<DateWheelPicker>(R.id.order_time_date)
        val times = picker.findViewById<TimeWheelPicker>(R.id.order_time_time)
        // The earliest time is now plus the delivery minutes, e.g. 60 minutes at 12:00 gives
        // 13:00; with no terms yet, 0 minutes gives now. The day wheel ends 7 days after it.
        val earliest = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis((deliveryState?.info()?.deliveryMinutes() ?: 0).toLong())
        days.setCurrentMillis(earliest, false)
        days.setEndMillis(earliest + TimeUnit.DAYS.toMillis(7))
        times.setMaxMillis(earliest, false)
        times.setMinMillis(earliest + TimeUnit.DAYS.toMillis(7), false)
        // Each day picked sets the time wheel's base to that day's midnight.
        days.dateListener = { year, month, day -> times.setBaseCalendar(dayStart(year, month, day)) }
        days.selectCalendar(CalendarSource.now().apply { timeInMillis = earliest }, true)
        BottomDialog.show(picker, childFragmentManager, viewLifecycleOwner, false, getString(R.string.basket_order_time_done), true) {
            // If either wheel has nothing chosen, the button keeps the old preorder.
            val day = days.date ?: return@show
            val time = times.time ?: return@show
            // Built from the day's midnight, so the seconds and milliseconds are zero; a time of
            // 18:30 gives 18:30:00.000 on the day picked.
            preorder = dayStart(day.year, day.month, day.day).apply {
                set(Calendar.HOUR_OF_DAY, time.hours)
                set(Calendar.MINUTE, time.minutes)
            }
            showOrderChoices()
        }
    }

    private fun dayStart(year: Int, month: Int, day: Int): Calendar = CalendarSource.now().apply {
        // clear() drops the current time, so set(year, month, day) leaves midnight; Calendar.set
        // takes the month as given, with January as 0.
        clear()
        set(year, month, day)
    }

    /**
     * Sends the basket with the choices made. An order in cash empties the basket; one paid online
     * opens its payment page, and the basket empties once it is paid.
     */
    private fun placeOrder() {
        // Nothing is sent without a view or a way to pay, and a way to pay exists only after the
        // delivery terms arrive.
        val view = view ?: return
        val payment = payment ?: return
        val pickup = cartManager.isReady()
        // Fields the chosen method does not use are null: pickup sends only the pickup point, and
        // delivery sends only the street, house and apartment. Only the first active promo offer's
        // code is sent.
        val body = mapOf(
            "delivery_method" to if (pickup) "pickup" else "delivery",
            "payment_id" to payment.id,
            "pickup_address_id" to pickupAddress?.id?.takeIf { pickup },
            "street" to view.findViewById<EditText>(R.id.basket_order_street).text.toString().takeIf { !pickup },
            "home" to view.findViewById<EditText>(R.id.basket_order_home).text.toString().takeIf { !pickup },
            "apartment" to address?.apartment.takeIf { !pickup },
            "date_preorder" to preorder?.time,
            "promo_code" to cartManager.getActivePromoOffers().firstOrNull()?.promoCode,
            // The footer keeps the bonuses chosen to pay with as the basket's total.
            "bonuses" to cartManager.total,
            "items" to cartManager.cartItems.map(::orderLine)
        )
        val builder = RequestBuilder<OrderResponse>()
        builder.setSuccessCallback {
            val transactionId = it.transactionId
            // A transaction id together with a return url opens the card payment page;
            // MainActivity gets its result under REQUEST_PAYMENT, and the cart stays as it is
            // until then.
            if (transactionId != null && payment.urlBack != null) {
                WebPaymentActivity.startCardPayment(requireActivity(), transactionId, payment.urlBack, MainActivity.REQUEST_PAYMENT)
            } else if (it.d3s != null) {
                // Google Pay itself is not in the app: the order goes straight to its 3-D Secure check.
                WebPaymentActivity.startGooglePlayPayment(requireActivity(), it.d3s, MainActivity.REQUEST_PAYMENT)
            } else {
                // With no payment page, the order is complete now: the cart is cleared and the
                // order number is shown.
                cartManager.clearCart(true)
                context?.showDialog(getString(R.string.basket_order_placed, it.order.number)) { positiveButton {} }
            }
        }
        // Any failure shows the server's message and leaves the cart and the choices as they were.
        builder.setErrorCallback { context?.showDialog(it.message.orEmpty()) { positiveButton {} } }
        controller.execute(OrderRequest(body), builder)
    }

    /**
     * One order line. Only modifiers with a count above 0 go in, flattened across their
     * categories, so counts of 0 and 2 send one entry. offer_id is sent only for a free item.
     */
    private fun orderLine(item: CartItem): Map<String, Any?> = mapOf(
        "parameter_id" to item.parameterId,
        "count" to item.count,
        "modifiers" to item.chosenParameter.categoryModifiers.orEmpty().flatMap { it.modifiers.orEmpty() }
            .filter { it.count > 0 }.map { mapOf("id" to it.id, "count" to it.count) },
        "offer_id" to item.offerId.takeIf { item.isFreeItem }
    )

    /** Checks the code with the server; a valid one is applied, an unknown one refused with the server's message. */
    override fun apply(code: String, progress: LoadingView) {
        // The caller's own progress view shows the check; both callbacks hide it again.
        progress.showLoading()
        val builder = RequestBuilder<PromoOfferResponse>()
        builder.setSuccessCallback {
            progress.hideLoading()
            it.specialOffer.offerPromoWork = true
            cartManager.addPromoOffer(it.specialOffer)
        }
        builder.setErrorCallback {
            progress.hideLoading()
            context?.showDialog(it.message.orEmpty()) { positiveButton {} }
        }
        controller.execute(PromoCodeRequest(code), builder)
    }

    /**
     * Count changes from a row go to the shared cart.
     */
    override fun onCountIncreased(cartItem: CartItem) = cartManager.incrementItem(cartItem)

    override fun onCountDecreased(cartItem: CartItem) = cartManager.decrementItem(cartItem)

    /** No basket line asks for an offer's check. */
    override fun onSpecialOfferClicked(offerId: String, view: LoadingView) {}
}
