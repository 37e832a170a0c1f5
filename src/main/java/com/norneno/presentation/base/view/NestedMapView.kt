/*
 * A MapView that keeps its ancestors from taking map gestures. While a touch runs, it asks its
 * direct parent and any enclosing SwipeRefreshLayout not to intercept, and it disables any
 * enclosing SlidingDrawerLayout. It undoes all three when the touch ends or is cancelled. The
 * ancestors are found once, on the first intercepted event. A touch that arrives while the drawer
 * is fully open closes the drawer and is not intercepted.
 */
package com.norneno.presentation.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.gms.maps.MapView

class NestedMapView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : MapView(context, attrs) {

    private var refreshLayout: SwipeRefreshLayout? = null
    private var drawerHost: SlidingDrawerLayout? = null
    /**
     * Set by the first search, so ancestors that appear later are never found.
     */
    private var parentsSearched = false

    // Looks up to 20 ancestors for the refresh layout and the drawer host, only once
    private fun findParents() {
        if (parentsSearched) return

        parentsSearched = true
        var parent = parent
        repeat(20) {
            if (parent is SwipeRefreshLayout) {
                refreshLayout = parent
            }
            if (parent is SlidingDrawerLayout) {
                drawerHost = parent
            }

            if (refreshLayout != null && drawerHost != null)
                return@repeat

            parent = parent?.parent
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        findParents()

        if (ev?.action == MotionEvent.ACTION_UP || ev?.action == MotionEvent.ACTION_CANCEL) {
            parent.requestDisallowInterceptTouchEvent(false)
            refreshLayout?.requestDisallowInterceptTouchEvent(false)
            drawerHost?.enableDrawer = true
        } else {
            if (drawerHost?.isFullyOpen == true) {
                drawerHost?.closeDrawer()
                return false
            }
            parent.requestDisallowInterceptTouchEvent(true)
            refreshLayout?.requestDisallowInterceptTouchEvent(true)
            drawerHost?.enableDrawer = false
        }

        return super.onInterceptTouchEvent(ev)
    }
}
