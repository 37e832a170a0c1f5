/*
 * Shows the action row under an order in the order history: a route button, an expandable courier
 * map and a details button. bind decides which of these are visible from the order's pickup
 * address, courier flag and resolved status, and stores the order for later expandMap calls. A map
 * tap, or an outside expandMap call, goes through updateMapVisibility, which sets the wrapper
 * height instantly or animates it. The title text is kept in step with the height. Set
 * enableDetailsButton before bind, because bind reads it when it decides whether to show the
 * details button.
 */
package com.norneno.presentation.feature.history.view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.TextView

import androidx.annotation.AttrRes

import app.core.utils.animateCollapse
import app.core.utils.animateHeight
import app.core.utils.bindView
import app.core.utils.dimenPx
import app.core.utils.dpToPx
import app.core.utils.getString
import app.core.utils.hide
import app.core.utils.isVisibleView
import app.core.utils.setHeight
import app.core.utils.setVisible
import app.core.utils.show
import app.core.utils.themeColor

import com.NorneNo.KurskMakPizza.R
import com.norneno.data.dto.history.Order
import com.norneno.data.dto.history.OrderStatus
import com.norneno.domain.helpers.OrderStatusHelper
import com.norneno.presentation.feature.history.location.OrderLocationMap
import com.norneno.presentation.utils.NavigationHelper
import app.common.ui.feature.history.adapter.listener.ExpandListener

class HistoryOrderButtonsView
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    private val routeContainer: View by bindView(R.id.history_item_route_container)
    private val routeView: View by bindView(R.id.history_item_route)
    private val detailsView: View by bindView(R.id.history_item_show_details)
    private val routeDividerBot: View by bindView(R.id.history_item_route_divider_bot)
    private val mapDividerTop: View by bindView(R.id.history_item_location_map_divider_top)
    private val mapContainer: View by bindView(R.id.history_item_location_map_container)
    private val mapTitleView: TextView by bindView(R.id.history_item_location_map_title)
    private val mapWrapper: View by bindView(R.id.history_item_location_map_wrapper)
    // Target height of the expanded map wrapper, resolved once on first use: the map dimension
    // minus 2dp. For example, a 200px dimension and 2dp = 6px give 194px.
    private val mapWrapperHeight by lazy {
        context.dimenPx(R.dimen.order_location_map_height) - context.dpToPx(2)
    }

    private val mapLocationView: OrderLocationMap by bindView(R.id.history_item_location_map)

    // Set by bind; it stays null until the first bind, so expandMap does nothing before then.
    private var order: Order? = null

    var enableDetailsButton = true

    var expandListener: ExpandListener? = null

    // The setter forwards the callback to the map view, so it can be assigned before or after
    // bind.
    var mapClickListener: ((String) -> Unit)? = null
        set(value) {
            mapLocationView.mapClickListener = value
            field = value
        }

    init {
        inflate(context, R.layout.custom_order_buttons, this)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        routeView.setBackgroundColor(context.themeColor(android.R.attr.colorBackground))
        mapTitleView.setBackgroundColor(context.themeColor(android.R.attr.colorBackground))
        detailsView.setBackgroundColor(context.themeColor(android.R.attr.colorBackground))
        routeDividerBot.setBackgroundColor(context.themeColor(R.attr.colorBackground))
        mapDividerTop.setBackgroundColor(context.themeColor(R.attr.colorBackground))
    }

    fun bind(order: Order) = with(order) {
        this@HistoryOrderButtonsView.order = this

        val address = pickupAddress
        // The route button needs coordinates as well as an address. The name is not part of this
        // check, so a visible button with a null name ignores taps.
        val needShowRouteButton =
            address != null && address.latitude != null && address.longitude != null
        routeContainer.setVisible(needShowRouteButton)
        routeContainer.setOnClickListener {
            address?.let {
                val name = it.name
                val routeLatitude = it.latitude
                val routeLongitude = it.longitude
                if (name != null && routeLatitude != null && routeLongitude != null) {
                    NavigationHelper.navigateRoute(
                        context,
                        name,
                        it.address.orEmpty(),
                        routeLatitude.toDouble(),
                        routeLongitude.toDouble()
                    )
                }
            }
        }
        // The map only appears for courier orders whose resolved status is in transit. In every
        // other case the map view's order is cleared.
        val needShowMapButton =
            courier == true && OrderStatusHelper.resolveStatus(order) == OrderStatus.STATUS_IN_TRANSIT
        if (needShowMapButton) {
            mapContainer.show()
            mapContainer.setOnClickListener {
                // Works as a toggle based on the current wrapper height: a collapsed wrapper
                // (height 0) expands, and any positive height collapses.
                val showMap = mapWrapper.height <= 0
                expandListener?.onExpandChanged(showMap)
                updateMapVisibility(showMap, true)
            }
            mapLocationView.setOrder(id, latitude, longitude)
        } else {
            mapContainer.hide()
            mapLocationView.setOrder(null)
        }
        // The dividers between the route and map rows only make sense when both rows are shown.
        routeDividerBot.setVisible(needShowRouteButton && needShowMapButton)
        mapDividerTop.setVisible(needShowRouteButton && needShowMapButton)
        // The details button is a fallback that shows only when neither the map nor the route
        // button is visible and the flag allows it.
        detailsView.setVisible(!mapContainer.isVisibleView() && !routeContainer.isVisibleView() && enableDetailsButton)
    }

    fun expandMap(expand: Boolean, animated: Boolean) {
        // Only orders with courier == true react. The status is not checked again here.
        if (order?.courier != true) {
            return
        } else {
            updateMapVisibility(expand, animated)
        }
    }

    private fun updateMapVisibility(visible: Boolean, animated: Boolean) {
        mapTitleView.text = getString(
            if (visible) {
                R.string.history_order_hide_map
            } else {
                R.string.history_order_show_map
            }
        )
        if (!animated) {
            // The non-animated path jumps straight to 0 or the full height and hides or shows the
            // map view at once.
            mapWrapper.setHeight(if (visible) mapWrapperHeight else 0)
            mapLocationView.setVisible(visible)
            mapContainer.requestLayout()
        } else if (visible) {
            // The map is made visible before the height grows, so its content is shown while the
            // wrapper opens. The animation starts from the current height, which lets a
            // half-collapsed wrapper resume.
            mapLocationView.setVisible(true)
            mapWrapper.animateHeight(mapWrapper.height, mapWrapperHeight, AccelerateInterpolator(), 300L)
        } else {
            val updated = mapWrapper.animateCollapse(DecelerateInterpolator(), 300L)
            // The map view is hidden only when the animated value reaches exactly 0, at the end of
            // the collapse. Any value that is not an Int never matches.
            updated.addUpdateListener { child: ValueAnimator ->
                if (child.animatedValue as? Int == 0) {
                    mapLocationView.setVisible(false)
                }
            }
        }
    }
}
