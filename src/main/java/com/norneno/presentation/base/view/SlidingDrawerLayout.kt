/*
 * Frame layout that slides the child tagged content_container sideways to reveal a drawer, while
 * the child tagged bottom_container receives touches when the drawer is fully open. While
 * enableDrawer is true it intercepts every touch and routes it itself: a mainly horizontal drag
 * past a threshold moves the content, and other gestures are passed to the children.
 * setDrawerWidth is expected before any drag or open, because the width sets both the drag limit
 * and the snap thresholds. Open and close go through one ValueAnimator, which blocks touches until
 * its final frame and reports progress to drawerListener.
 */
package com.norneno.presentation.base.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.AttrRes
import app.core.utils.dpToPx
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.math.roundToLong

open class SlidingDrawerLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, @AttrRes defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    var drawerListener: DrawerListener? = null
    var enableDrawer:Boolean=true

    private var lastTouchX: Float = 0f
    private var lastTouchY: Float = 0f
    private var accumulatedDy: Float = 0f
    private var accumulatedDx: Float = 0f

    private var isDragging: Boolean = false
    private var pendingCancel: Boolean = false

    private lateinit var contentContainer: View
    private lateinit var bottomContainer: View

    private var animator: Animator? = null
    private var drawerWidth: Float = 0f

    private var openThreshold: Float = 0f
    private var closeThreshold: Float = 0f

    private var drawerState: DrawerState = DrawerState.CLOSE
    /**
     * Horizontal travel needed to start a drag from a closed drawer is 125 dp. From a fully open
     * drawer it is a third of that.
     */
    private val closedDragThreshold: Int = context.dpToPx(125)
    private val openDragThreshold: Int = closedDragThreshold / 3

    private var animating: Boolean = false

    override fun onFinishInflate() {
        super.onFinishInflate()
        contentContainer = findViewWithTag<View>("content_container")
        bottomContainer = findViewWithTag<View>("bottom_container")
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        // Returning enableDrawer sends every touch to onTouchEvent while the drawer is enabled, so
        // children get touches only through the manual dispatch there.
        return enableDrawer
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if(!enableDrawer){
            dispatchTouchEventToChildren(event)
          return true
        }
        val willDispatchTouchEvent: Boolean
        val action: Int = event.action
        // A touch arriving mid-animation is swallowed, and the last touch coordinates are not
        // updated.
        if (animating) return true
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                accumulatedDy = 0f
                accumulatedDx = 0f
                isDragging = false
                if (!isFullyOpen) {
                    // pendingCancel records that the children saw this down, so they can be sent a
                    // cancel if the gesture turns into a drag.
                    pendingCancel = true
                    willDispatchTouchEvent = true
                } else {
                    willDispatchTouchEvent = false
                    bottomContainer.dispatchTouchEvent(event)
                }
            }
            MotionEvent.ACTION_UP -> if (isFullyOpen && !isDragging) {
                // This is a tap on the open drawer. If the bottom container does not handle the
                // up, the drawer closes.
                if (!bottomContainer.dispatchTouchEvent(event)) {
                    closeDrawer()
                }
                willDispatchTouchEvent = false
            } else willDispatchTouchEvent = if (!isContentShifted() || !isDragging) {
                true
            } else {
                if (isPastThreshold()) {
                    openDrawer()
                } else {
                    closeDrawer()
                }
                false
            }
            MotionEvent.ACTION_MOVE -> {
                // Deltas are previous minus current, so a rightward move gives a negative
                // movedByX, and subtracting it shifts the content right.
                val movedByX: Float = lastTouchX - event.x
                val movedByY: Float = lastTouchY - event.y
                accumulatedDx += movedByX
                accumulatedDy += movedByY
                val threshold: Int = if (isFullyOpen) openDragThreshold else closedDragThreshold
                // A drag starts when horizontal travel beats the threshold and is more than 5.5
                // times the vertical travel. Example: from closed, 130 dp right and 20 dp down
                // gives 130 > 125 and 130 > 110, so the drag starts. After that it lasts for the
                // rest of the gesture.
                if ((abs(accumulatedDx) > threshold && abs(accumulatedDx) > abs(accumulatedDy * 5.5f)) || isDragging) {
                    isDragging = true
                    var value: Float = contentContainer.getTranslationX() - movedByX
                    // Reaching either end sets drawerState, which isPastThreshold uses to pick its
                    // threshold. Negative values are clamped to 0 in the call below.
                    if (value >= drawerWidth) {
                        drawerState = DrawerState.OPEN
                        value = drawerWidth
                    }
                    if (value <= 0) {
                        drawerState = DrawerState.CLOSE
                    }
                    willDispatchTouchEvent = false
                    translateContent(if (value > 0) value else 0f)
                } else {
                    willDispatchTouchEvent = if (!isFullyOpen) {
                        true
                    } else {
                        bottomContainer.dispatchTouchEvent(event)
                        false
                    }
                }
            }
            else -> willDispatchTouchEvent = true
        }
        lastTouchX = event.x
        lastTouchY = event.y
        if (willDispatchTouchEvent) {
            dispatchTouchEventToChildren(event)
        } else {
            // This is the first withheld event after the children saw the down. It is rewritten as
            // a cancel and sent to every child so their gesture ends.
            if (pendingCancel) {
                event.action = MotionEvent.ACTION_CANCEL
                dispatchTouchEventToChildren(event, true)
                pendingCancel = false
            }
        }
        return true
    }

    private fun isPastThreshold(): Boolean {
        // Example: with a width of 300, an open drawer dragged back to 200 gives 200 < 225, so it
        // closes. A closed drawer dragged to 100 gives 100 > 75, so it opens.
        return  if (drawerState == DrawerState.OPEN) {
            contentContainer.translationX > openThreshold
        } else {
            contentContainer.translationX > closeThreshold
        }
    }

    // Feeds a synthetic down event followed by a cancel to reset touch handling
    private fun sendCancelEvent() {
        val event: MotionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0f, 0f, 0)
        this.onTouchEvent(event)
        event.action = MotionEvent.ACTION_CANCEL
        this.onTouchEvent(event)
        event.recycle()
    }

    private fun isContentShifted():Boolean {
        return contentContainer.translationX.roundToInt() > 0
    }

    val isFullyOpen: Boolean
        get() = contentContainer.translationX.roundToInt()==drawerWidth.roundToInt()

    fun setDrawerWidth(drawerWidth:Float){
        this.drawerWidth = drawerWidth
        // Example: a width of 400 gives openThreshold 300 and closeThreshold 100.
        this.openThreshold = drawerWidth * 0.75f
        this.closeThreshold = drawerWidth * 0.25f
    }

    fun toggleDrawer(){
        if (isFullyOpen) closeDrawer() else openDrawer(true)
    }

    /**
     * The animate flag only decides whether a cancel event is sent after the last frame.
     * toggleDrawer passes true.
     */
    fun openDrawer(animate:Boolean=false){
       animateContent(contentContainer.translationX.roundToInt(),drawerWidth.roundToInt(),animate)
    }

    fun closeDrawer(){
        animateContent(contentContainer.translationX.roundToInt(),0,false)
    }

    private fun animateContent(from:Int,to:Int,animate:Boolean){
        animator?.cancel()
        // Duration scales with distance, 450 ms for the full width. Example: 150 px of a 300 px
        // drawer takes 225 ms.
        val duration:Long = (450L * abs(from-to)/drawerWidth).roundToLong()
        // Touches are ignored until the final frame clears this.
        animating = true
       animator = ValueAnimator.ofInt(from,to).apply {
            setDuration(duration)
            addUpdateListener {anim->
                val value:Int = anim.animatedValue as Int
                translateContent(value.toFloat())
                // Only the frame whose value equals the target clears animating and sets
                // drawerState from the direction of travel.
                if(value==to) {
                    animating=false
                    drawerState = if(from>to) DrawerState.CLOSE else DrawerState.OPEN
                    if(animate) sendCancelEvent()
                }
            }
           start()
        }
    }

    private fun dispatchTouchEventToChildren(event:MotionEvent,force:Boolean=false){
        // Unless forced, a drawer that is not fully open sends events only to the content.
        // Otherwise every child gets them, in child order.
        if(!isFullyOpen && !force) contentContainer.dispatchTouchEvent(event) else {
            for(index in 0 until childCount){
               getChildAt(index).dispatchTouchEvent(event)
            }
        }
    }

    private fun translateContent(translation:Float){
        contentContainer.translationX = translation
        // The listener hears closed at zero and opened at full width. Every update also reports
        // the slide as a fraction of the width, so 150 of 300 reports 0.5.
        if (translation <= 0) drawerListener?.onDrawerClosed()
        if (isFullyOpen) drawerListener?.onDrawerOpened()
        drawerListener?.onDrawerSlide(translation / drawerWidth)
    }

    interface DrawerListener{
        fun onDrawerSlide(offset: Float)

        fun onDrawerClosed()

        fun onDrawerOpened(){}
    }

    private enum class DrawerState {OPEN,CLOSE}
}
