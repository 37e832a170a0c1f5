/*
 * Shows an order's position on a Google map with a car icon fixed at the centre and a transparent
 * overlay that reports clicks with the current order id. Coordinates arrive from setOrder or from
 * the poller through setLocation, and both paths end in showLocation, which animates the camera
 * and rotates the car. show and hide follow attachment and visibility: show replays the last
 * position and starts the poller, and hide stops it and blanks the map.
 */
package com.norneno.presentation.feature.history.location

import android.content.Context
import android.location.Location
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout

import androidx.annotation.AttrRes

import app.core.ResourceIds
import app.core.utils.ViewUtils
import app.core.utils.accentColor
import app.core.utils.isVisibleView
import com.app.data.map.MapStyleProvider

import com.NorneNo.KurskMakPizza.R
import com.norneno.domain.logging.AppLogger
import com.norneno.presentation.base.view.base.BaseImageView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions

class OrderLocationMap @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), LocationListener {

    private val mapView: MapView
    private val carView = BaseImageView(context)
    private val clickOverlay = View(context)

    /**
     * In edit mode the no-op poller is used, so ServerLocationPoller's injection from App.instance
     * never runs.
     */
    @Suppress("RemoveExplicitSuperQualifier")
    private val locationPoller: LocationPoller =
        if (super.isInEditMode()) NoOpLocationPoller() else ServerLocationPoller()

    var mapClickListener: ((String) -> Unit)? = null

    private var orderId: String? = null
    private var googleMap: GoogleMap? = null
    private var lastLocation: Location? = null

    init {
        val useLiteMode = if (attrs != null) {
            val styled = context.obtainStyledAttributes(
                attrs,
                ResourceIds.OrderLocationMap
            )
            // Index 0 of the styled attributes, defaulting to true, so lite mode is on unless the
            // layout turns it off.
            styled.getBoolean(0, true)
                .also { styled.recycle() }
        } else {
            true
        }
        mapView = if (useLiteMode) {
            MapView(context, GoogleMapOptions().apply { liteMode(true) })
        } else {
            MapView(context)
        }
        mapView.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        addView(mapView)
        // The map is created with no saved state.
        mapView.onCreate(null)

        carView.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.CENTER
        }
        carView.setImageResource(R.drawable.ic_map_car)
        carView.setImageColor(context.accentColor)
        addView(carView)

        // The map stays hidden until getMapAsync delivers it; the callback below shows it again.
        ViewUtils.hide(mapView)

        // Added last so it sits above the map and car and takes every click; the click does
        // nothing while orderId is null.
        clickOverlay.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        clickOverlay.setOnClickListener {
            orderId?.let { mapClickListener?.invoke(it) }
        }
        addView(clickOverlay)

        locationPoller.setListener(this)

        // googleMap stays null until this callback runs, and setLocation checks for that.
        mapView.getMapAsync {
            ViewUtils.show(mapView)
            it.uiSettings.isMapToolbarEnabled = false
            it.setMapStyle(MapStyleOptions(MapStyleProvider.style()))
            googleMap = it
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (visibility == View.VISIBLE) show()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        hide()
    }

    /**
     * Also called when an ancestor's visibility changes, so the map stops polling when any parent
     * hides it.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (visibility == View.VISIBLE) show()
        else hide()
    }

    /**
     * Before the map is ready, the location is deferred into another getMapAsync callback.
     * Otherwise it is drawn, and if the view is not visible or not attached, hide() stops the
     * poller again.
     */
    override fun setLocation(location: Pair<Double, Double>) {
        if (googleMap == null) {
            mapView.getMapAsync {
                ViewUtils.show(mapView)
                it.uiSettings.isMapToolbarEnabled = false
                it.setMapStyle(MapStyleOptions(MapStyleProvider.style()))
                googleMap = it
                showLocation(location)
            }
        } else {
            showLocation(location)

            if (!isVisibleView() || !isAttachedToWindow) {
                hide()
            }
        }
    }

    /**
     * Showing or hiding comes first, so a null id stops the poller and blanks the map. Initial
     * coordinates, when both are given, are drawn before the poller receives the new id.
     */
    fun setOrder(orderId: String?, latitude: Double? = null, longitude: Double? = null) {
        if (orderId == null) {
            hide()
        } else {
            show()
        }

        this.orderId = orderId

        if (latitude != null && longitude != null) {
            showLocation(latitude to longitude)
        }

        locationPoller.setOrderId(orderId)
    }

    /**
     * Resets the map type because hide() sets it to NONE. It then animates to zoom 16 over 4000
     * ms, and any exception is logged rather than thrown.
     */
    private fun showLocation(location: Pair<Double, Double>) {
        try {
            if (googleMap?.mapType != GoogleMap.MAP_TYPE_NORMAL) {
                googleMap?.mapType = GoogleMap.MAP_TYPE_NORMAL
                googleMap?.uiSettings?.isMapToolbarEnabled = false
            }

            if (mapView.visibility != View.VISIBLE) {
                ViewUtils.show(mapView)
            }

            googleMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(location.first, location.second), 16f), 4000, null)
        } catch (ex: Exception) {
            AppLogger.log(ex)
        }

        try {
            // Enabling the my-location layer throws without location permission; the failure is
            // ignored, and the car still moves.
            googleMap?.isMyLocationEnabled = true
        } catch (ignored: Exception) {
        }

        moveCar(location)
    }

    /**
     * Only rotates the car, which stays centred while the camera moves. The first fix is just
     * stored, and a repeat of the same coordinates is skipped.
     */
    private fun moveCar(location: Pair<Double, Double>) {
        val lastLocation = lastLocation

        if (lastLocation == null) {
            this.lastLocation = Location("OrderLocationMap").also {
                it.latitude = location.first
                it.longitude = location.second
            }
            return
        }

        val current = Location("OrderLocationMap").also {
           it.latitude = location.first
           it.longitude = location.second
        }

        if (lastLocation.latitude == current.latitude && lastLocation.longitude == current.longitude) {
            return
        }

        // The rotation is the bearing from the new point back to the previous one, in degrees from
        // -180 to 180. For example, a move due north from (0, 0) to (0.001, 0) gives about 180.
        carView.animate()
            .rotation(current.bearingTo(lastLocation))
            .setDuration(300)
            .start()

        this.lastLocation?.set(current)
    }

    private fun show() {
        lastLocation?.let {
            showLocation(it.latitude to it.longitude)
        }

        // Passing false means an already running poll is not restarted.
        locationPoller.start(false)
        if (googleMap?.mapType != GoogleMap.MAP_TYPE_NORMAL) {
            googleMap?.mapType = GoogleMap.MAP_TYPE_NORMAL
            googleMap?.uiSettings?.isMapToolbarEnabled = false
        }
    }

    private fun hide() {
        locationPoller.stop()
        googleMap?.clear()
        // Setting NONE stops drawing tiles; showLocation and show set NORMAL again.
        googleMap?.mapType = GoogleMap.MAP_TYPE_NONE
    }
}
