/*
 * Builds an about screen inside a FrameLayout: a phone row and cards for pickup addresses,
 * schedule, social networks and HTML information, plus a Google map of the pickup points.
 * showAbout clears and rebuilds the cards in aboutGroup and stores the addresses, and
 * hasPickupCoordinates reads that stored list to decide whether the map container appears.
 * showPickupAddresses starts the map view once, gets the GoogleMap asynchronously and places
 * markers; after that, onAnyLifecycleEvent forwards lifecycle events to the map only while
 * mapReady is true. hideProgress posts a delayed scroll to the schedule card, which showProgress
 * cancels. Location permission goes through a lazily built request whose listener is attached once
 * inflation finishes.
 */
package com.norneno.presentation.feature.about.view

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout

import androidx.annotation.AttrRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.core.ui.base.activity.BaseActivity
import app.core.ui.base.dialog.negativeButton
import app.core.ui.base.dialog.positiveButton
import app.core.ui.base.dialog.showDialog
import app.core.utils.accentColor
import app.core.utils.bindView
import app.core.utils.childrenOf
import app.core.utils.hide
import app.core.utils.invisible
import app.core.utils.isVisibleView
import app.core.utils.openLocationSettings
import app.core.utils.refresh
import app.core.utils.resourceString
import app.core.utils.setVisible
import app.core.utils.show
import app.core.utils.themeColor
import app.core.utils.toHex
import com.app.data.map.MapStyleProvider
import com.app.presentation.feature.map.marker.MarkerFactory
import com.fondesa.kpermissions.allGranted
import com.fondesa.kpermissions.anyShouldShowRationale
import com.fondesa.kpermissions.extension.permissionsBuilder
import com.fondesa.kpermissions.request.PermissionRequest

import com.NorneNo.KurskMakPizza.R
import com.norneno.data.dto.PickupAddress
import com.norneno.data.dto.about.About
import com.norneno.data.dto.about.SocialNetwork
import com.norneno.data.dto.delivery.TimePeriod
import com.norneno.domain.logging.AppLogger
import com.norneno.presentation.base.view.NestedMapView
import com.norneno.presentation.base.view.ProgressView
import com.norneno.presentation.utils.NavigationHelper
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker

class AboutViewImpl @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        @AttrRes defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), AboutView {

    private val progressView: ProgressView by bindView(R.id.progress_view)
    private val aboutMap: NestedMapView by bindView(R.id.about_map)
    private val aboutMapContainer: View by bindView(R.id.about_map_container)
    private val myLocation: View by bindView(R.id.about_my_location)
    private val aboutGroup: ViewGroup by bindView(R.id.about_group)
    private val swipeRefresh: SwipeRefreshLayout by bindView(R.id.about_view_refresh)
    private val scrollView: NestedScrollView by bindView(R.id.about_view)

    private var googleMap: GoogleMap? = null
    /**
     * Replaced on each setupMap run; address rows look up their marker here by title.
     */
    private var markers = emptyList<Marker>()

    private val inflater = LayoutInflater.from(context)
    /**
     * Starts at -1 so the first real orientation always differs from it and triggers a map
     * container refresh.
     */
    private var orientation = -1
    /**
     * Set once showPickupAddresses has driven the map view through create, start and resume by
     * hand; until then lifecycle events are ignored, and destroy clears it again.
     */
    private var mapReady = false
    /**
     * Holds the scroll posted by hideProgress until it runs, so showProgress can remove it from
     * the handler.
     */
    private var pendingScroll: Runnable? = null
    /**
     * Last list given to showAbout; hasPickupCoordinates reads this field, not the argument passed
     * to showPickupAddresses.
     */
    private var pickupAddresses: List<PickupAddress>? = null

    /**
     * Built on first use, and the cast means the view must be hosted by a BaseActivity context by
     * then.
     */
    private val locationPermissionRequest: PermissionRequest by lazy {
        (context as BaseActivity).permissionsBuilder(android.Manifest.permission.ACCESS_FINE_LOCATION).build()
    }

    /**
     * Called from the permission listener on allGranted and from setupMap after
     * checkSelfPermission passes; it hides the custom button in favour of the map's own location
     * button.
     */
    @SuppressLint("MissingPermission")
    private fun enableMyLocation() {
        myLocation.hide()
        googleMap?.isMyLocationEnabled = true
        googleMap?.uiSettings?.isMyLocationButtonEnabled = true
    }

    private fun requestLocationPermission() {
        // Registered once from onFinishInflate; every later send() reports here. Rationale leads
        // to a dialog whose positive button asks again, while the negative button and a denial
        // without rationale both lead to the settings dialog.
        locationPermissionRequest.addListener { result ->
            when {
                result.allGranted() -> enableMyLocation()
                result.anyShouldShowRationale() -> context.showDialog(R.string.permission_access_location) {
                    positiveButton { locationPermissionRequest.send() }
                    negativeButton { showLocationSettings() }
                }
                else -> showLocationSettings()
            }
        }
    }

    private fun showLocationSettings() {
        context.showDialog(R.string.permission_access_location_settings) {
            positiveButton { context.openLocationSettings() }
            negativeButton { }
        }
    }

    // True when at least one pickup address has non-zero coordinates
    private val hasPickupCoordinates: Boolean
        get() = pickupAddresses?.any {
            // Both values must be non-null and non-zero, so an address at latitude 51.7 and
            // longitude 0 does not count; a null list gives false.
            it.latitude != null && it.latitude != 0f && it.longitude != null && it.longitude != 0f
        } ?: false

    override fun hideLoading() {
        // A pull-to-refresh shows its own spinner, so showLoading skips the progress view in that
        // case, and this method clears whichever is active.
        if (swipeRefresh.isRefreshing) {
            swipeRefresh.isRefreshing = false
        }
        progressView.hideLoading()
    }

    override fun showLoading() {
        if (!swipeRefresh.isRefreshing) {
            progressView.showLoading()
        }
    }

    override fun showProgress() {
        // Made invisible rather than gone, keeping its space, and only when it could have been
        // shown; the pending scroll is dropped so it cannot jump during a reload.
        if (hasPickupCoordinates) {
            aboutMapContainer.invisible()
        }
        pendingScroll?.let { handler.removeCallbacks(it) }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
    fun onAnyLifecycleEvent(owner: LifecycleOwner?, event: Lifecycle.Event) {
        // Before showPickupAddresses has started the map, every event is ignored, so the map never
        // receives calls it was not created for.
        if (!mapReady) {
            return
        }

        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                if (hasPickupCoordinates) {
                    aboutMapContainer.show()
                }
                aboutMap.onResume()
            }

            Lifecycle.Event.ON_PAUSE -> {
                if (hasPickupCoordinates) {
                    aboutMapContainer.invisible()
                }
                aboutMap.onPause()
            }

            Lifecycle.Event.ON_START -> aboutMap.onStart()
            Lifecycle.Event.ON_STOP -> aboutMap.onStop()
            // A null bundle means no saved map state is restored.
            Lifecycle.Event.ON_CREATE -> aboutMap.onCreate(null)
            // Tearing down here and clearing mapReady lets a later showPickupAddresses create the
            // map again.
            Lifecycle.Event.ON_DESTROY -> {
                if (mapReady) {
                    aboutMap.onDestroy()
                    mapReady = false
                }
            }
            else -> return
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Refreshes the map container only when the orientation actually changed.
        updateOrientation(newConfig?.orientation)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        swipeRefresh.setColorSchemeColors(context.accentColor)
        requestLocationPermission()
    }

    override fun hideProgress() {
        // The schedule card is found by comparing its title to the resource string; with no
        // schedule card nothing is posted.
        aboutGroup.childrenOf().firstOrNull {
            it is AboutCardView && it.title == resourceString(R.string.about_schedule)
        }?.let {
            // Scrolls to the schedule card, below the map when it is shown
            val scroll = Runnable {
                // The offset is measured when the runnable runs, after the new cards are laid out.
                // Example: card top 800 minus top 100 gives 700; with a visible 400-pixel map it
                // becomes 1100.
                var scrollOffset = scrollView.computeScrollOffset(it)
                if (aboutMapContainer.isVisibleView()) {
                    scrollOffset += aboutMapContainer.height
                }
                scrollView.scrollTo(0, scrollOffset)
                pendingScroll = null
            }

            postDelayed(scroll, 500)
            pendingScroll = scroll
        }
    }

    private fun ViewGroup.computeScrollOffset(child: View): Int {
        // Called with scrollView as receiver: the child's top inside its parent minus the
        // receiver's top inside its own parent.
        return child.top - top
    }

    override fun setRetryAction(retry: () -> Unit) {
        // The retry action runs on each pull-to-refresh gesture.
        swipeRefresh.setOnRefreshListener(retry)
    }

    override fun showAbout(about: About, phone: String?, schedule: List<TimePeriod>?, pickupAddresses: List<PickupAddress>?) {
        // The order of the add calls below fixes the screen order: phone, pickup addresses,
        // schedule, social networks, information.
        aboutGroup.removeAllViews()

        // Must be stored before hasPickupCoordinates is read a few lines below.
        this.pickupAddresses = pickupAddresses

        updateOrientation(resources.configuration.orientation)

        addPhone(phone)

        addPickupAddresses(pickupAddresses)

        aboutMapContainer.setVisible(hasPickupCoordinates)

        addSchedule(schedule)
        addSocialNetworks(about.socialNetwork)
        addInformation(about.information)
    }

    private fun updateOrientation(orientation: Int?) {
        // A null or unchanged orientation skips the refresh.
        if (orientation == null || this.orientation == orientation) {
            return
        }

        this.orientation = orientation
        aboutMapContainer.refresh()
    }

    private fun createCard(@StringRes titleResId: Int): AboutCardView {
        // Inflated with aboutGroup only for layout params and not attached; callers add the card
        // themselves.
        val view = inflater.inflate(R.layout.about_card_group, aboutGroup, false) as AboutCardView
        view.title = resourceString(titleResId)
        return view
    }

    private fun setupMap(map: GoogleMap, pickupAddresses: List<PickupAddress>) {
        map.uiSettings.isMapToolbarEnabled = false
        map.isBuildingsEnabled = true
        map.setMapStyle(MapStyleOptions(MapStyleProvider.style()))

        markers = MarkerFactory.create(context, map, pickupAddresses)

        // Tapping an info window keeps it open and starts a route to the marker's position.
        map.setOnInfoWindowClickListener(GoogleMap.OnInfoWindowClickListener { marker ->
            marker.showInfoWindow()
            openRoute(marker.title.orEmpty(), marker.snippet.orEmpty(), marker.position.latitude, marker.position.longitude)
        })

        // Without the permission the custom button is shown and sends the request on tap; with it,
        // the map's location layer is enabled directly.
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            myLocation.show()
            myLocation.setOnClickListener {
                locationPermissionRequest.send()
            }
        } else {
            enableMyLocation()
        }
    }

    private fun addInformation(information: String?) {
        if (information.isNullOrEmpty()) {
            return
        }

        val card = createCard(R.string.title_about)
        val view = inflater.inflate(R.layout.about_text, aboutGroup, false) as WebView

        // Splits at the first closing brace into at most two parts. Example:
        // "p{margin:0;}<p>Hi</p>" gives "p{margin:0;" and "<p>Hi</p>", and the header becomes
        // "p{margin:0; color: …; background-color: …;}". Text with no brace keeps one part and an
        // empty remainder.
        val data = information.split("}", limit = 2)
        if (data.isNullOrEmpty()) {
            return
        }

        // Theme colours are converted to hex so the WebView text and background follow the app
        // theme.
        val textColor = context.themeColor(R.attr.colorMainText).toHex()
        val backgroundColor = context.themeColor(R.attr.colorBackground).toHex()

        // Appends theme colors to the first CSS rule of the information markup
        val header = "${data.getOrNull(0)} color: $textColor; background-color: $backgroundColor;}"
        val html = "<head><meta name='viewport' content='target-densityDpi=device-dpi'/></head>" + header + data.getOrNull(1).orEmpty()

        // Inline HTML with no base URL, so the markup is self-contained.
        view.loadDataWithBaseURL(null, html, "text/html", "utf-8", null)

        card.addItem(view)
        aboutGroup.addView(card)
    }

    private fun addPickupAddresses(addresses: List<PickupAddress>?) {
        if (addresses.isNullOrEmpty()) {
            return
        }

        val card = createCard(R.string.about_pickup_address)

        addresses.forEach { address ->
            val view = inflater.inflate(R.layout.about_pickup_address, card.groupView, false) as PickupAddressesView
            view.bindAddress(address.name.orEmpty(), address.address.orEmpty(), address.latitude, address.longitude)
            // A tap moves the camera to the address, opens the marker whose title equals this
            // address's name, then starts a route.
            view.addressListener = { name, addr, lat, lng ->
                googleMap?.animateCamera(CameraUpdateFactory.newLatLng(LatLng(lat.toDouble(), lng.toDouble())))
                markers.firstOrNull { it.title == address.name }?.showInfoWindow()
                openRoute(name, addr, lat.toDouble(), lng.toDouble())
            }
            card.addItem(view)
        }

        card.hideLastDivider()
        aboutGroup.addView(card)
    }

    private fun addSchedule(schedule: List<TimePeriod>?) {
        if (schedule.isNullOrEmpty()) {
            return
        }

        val card = createCard(R.string.about_schedule)

        // The list index is passed as the day, so entry 0 is the first day shown.
        schedule.forEachIndexed { day, time ->
            val view = inflater.inflate(R.layout.about_schedule, aboutGroup, false) as ScheduleView
            view.bindDay(day, time)
            card.addItem(view)
        }

        card.hideLastDivider()
        aboutGroup.addView(card)
    }

    override fun showPickupAddresses(pickupAddresses: List<PickupAddress>?) {
        // The check reads the field stored by showAbout, so showAbout must run first with
        // coordinates, or the map stays hidden.
        if (pickupAddresses.isNullOrEmpty() || !hasPickupCoordinates) {
            aboutMapContainer.hide()
            return
        }

        // Only the first call starts the map by hand; later lifecycle events take over through
        // onAnyLifecycleEvent.
        if (!mapReady) {
            aboutMap.onCreate(null)
            aboutMap.onStart()
            aboutMap.onResume()
            mapReady = true
        }

        aboutMapContainer.show()
        // Posting defers getMapAsync until the shown container is laid out; each call runs
        // setupMap again and replaces the markers.
        aboutMap.post {
            aboutMap.getMapAsync { googleMap ->
                this.googleMap = googleMap
                setupMap(googleMap, pickupAddresses)
            }
        }
    }

    private fun openRoute(name: String, address: String, latitude: Double, longitude: Double) {
        // When no activity can handle the route, the error is logged and a dialog is shown instead
        // of crashing.
        try {
            NavigationHelper.navigateRoute(context, name, address, latitude, longitude)
        } catch (ex: ActivityNotFoundException) {
            AppLogger.logError(ex)
            context.showDialog(R.string.about_route_error) {
                positiveButton { }
            }
        }
    }

    private fun addPhone(phone: String?) {
        if (phone.isNullOrEmpty()) {
            return
        }

        // The phone row goes straight into aboutGroup without a card, ahead of every card.
        val view = inflater.inflate(R.layout.about_phone, aboutGroup, false) as PhoneView
        view.setPhone(phone)
        aboutGroup.addView(view)
    }

    private fun addSocialNetworks(socialNetwork: SocialNetwork?) {
        val networks = socialNetwork?.socialNetworks
        if (networks.isNullOrEmpty()) {
            return
        }

        val card = createCard(R.string.about_social_networks)

        // Entries with an empty URL are skipped; if all are empty, the card is still added without
        // items.
        for ((type, url) in networks) {
            if (url.isEmpty()) {
                continue
            }

            val view = inflater.inflate(R.layout.about_social_network, aboutGroup, false) as SocialNetworkView
            view.bindNetwork(type, url)
            card.addItem(view)
        }

        card.hideLastDivider()
        aboutGroup.addView(card)
    }
}
