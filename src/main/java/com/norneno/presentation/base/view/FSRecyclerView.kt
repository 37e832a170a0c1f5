/*
 * A RecyclerView that keeps an enclosing SlidingDrawerLayout from taking its gestures. On the
 * first touch it looks up the drawer among its ancestors. During a gesture it disables the drawer
 * and asks it not to intercept, and it re-enables both when the touch ends or is cancelled. A
 * touch while the drawer is fully open closes the drawer and is not consumed.
 */
package com.norneno.presentation.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

class FSRecyclerView : RecyclerView {

    /**
     * Set by the first search, so a drawer that is missing then, or is added as an ancestor later,
     * is never found.
     */
    private var drawerSearched = false
    private var drawerHost: SlidingDrawerLayout? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    // Looks up to 20 ancestors for the drawer host, only once
    private fun findDrawerHost() {
        if (drawerSearched) return

        drawerSearched = true
        var parent = parent
        repeat(20) {
            if (parent is SlidingDrawerLayout) {
                drawerHost = parent
            }

            if (drawerHost != null) return@repeat

            parent = parent?.parent
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        findDrawerHost()

        // UP and CANCEL end the gesture, so the drawer gets back its own handling; any other
        // action counts as an ongoing scroll.
        when (event.action) {
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                drawerHost?.enableDrawer = true
                drawerHost?.requestDisallowInterceptTouchEvent(false)
            }

            else -> {
                if (drawerHost?.isFullyOpen == true) {
                    drawerHost?.closeDrawer()
                    return false
                }

                drawerHost?.enableDrawer = false
                drawerHost?.requestDisallowInterceptTouchEvent(true)
            }
        }

        return super.onTouchEvent(event)
    }
}
