/*
 * Smooth scrolling to a position first collapses the AppBarLayout found near the RecyclerView,
 * then scrolls the list. The collapse moves the AppBarLayout behavior's offset through a
 * ValueAnimator, and the position scroller starts near the end of that animation. If no
 * AppBarLayout is found, the scroller starts at once. The lookup runs once per instance and its
 * result is cached. The inner scroller snaps targets to the top edge, adding an extra top offset
 * to items whose tag is not ShadowPosition.ALONE.
 */
package com.norneno.presentation.base.view.layoutManager

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.PointF
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import androidx.core.view.children
import app.core.utils.appBarBehavior
import app.core.utils.dimenPx
import com.NorneNo.KurskMakPizza.R
import com.norneno.presentation.base.view.shadowRoundedView.ShadowPosition
import com.google.android.material.appbar.AppBarLayout
import kotlin.math.abs

/**
 * LayoutManager с плавной прокруткой, которая сначала сворачивает [AppBarLayout]
 */
class FSGridLayoutManager(private val context: Context, spanCount: Int) : GridLayoutManager(context, spanCount) {
    companion object

    private var appBarLayout: AppBarLayout? = null                                       // Сохраняем ссылку на аппбар для последующей анимации
    /**
     * Set after the first lookup whether or not an AppBarLayout was found, so one attached later
     * is never picked up.
     */
    private var appBarSearched = false                                          // Флаг для проверки раннее на наличие аппбара в иерархии
    /**
     * Kept so that a new smoothScrollToPosition can cancel a collapse that is still running.
     */
    private var scrollAnimator: ValueAnimator? = null

    /** Функция скролла и сворачивания аппбара */
    private fun scrollAndCollapseAppBar(smoothScroller: PositionSmoothScroller): Boolean {
        // Cancelling first stops two animators from writing the same behavior offset.
        scrollAnimator?.cancel()
        val appBar = appBarLayout
        if (appBar != null) {
            val behavior: AppBarLayout.Behavior? = appBar.appBarBehavior()
            // The remaining collapse distance is the height minus what is already hidden: height
            // 200 and offset -50 give a range of 150.
            val offset = abs(behavior?.topAndBottomOffset ?: 0)
            val scrollRange = appBar.height - offset
            scrollAnimator = ValueAnimator.ofInt(0, scrollRange).apply {
                // The duration is half the scroller's deceleration time for that distance.
                duration = (smoothScroller.calculateTimeForDeceleration(scrollRange) / 2).toLong()
                var smoothScrollStarted = false
                addUpdateListener { animation ->
                    val topAndBottomOffset = animation.animatedValue as Int
                    // In the example the offset goes from -50 to -200, so the bar ends fully
                    // collapsed.
                    behavior?.setTopAndBottomOffset(-offset - topAndBottomOffset)
                    appBar.requestLayout()
                    // The list scroll starts once less than 100 px of collapse remain, for example
                    // at animated value 51 of 150. The flag makes sure it starts only once. If the
                    // range is under 100, it starts on the first update.
                    if (scrollRange - topAndBottomOffset < 100 && !smoothScrollStarted) {
                        startSmoothScroll(smoothScroller)
                        smoothScrollStarted = true
                    }
                }
                interpolator = LinearInterpolator()
                start()
            }
            // True means the animator will start the scroller, so the caller must not start it
            // too.
            return true
        }
        return false
    }

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State, position: Int) {
        val smoothScroller = PositionSmoothScroller(context)
        smoothScroller.targetPosition = position
        // Найти аппбар лайаут
        findAppBarLayout(recyclerView)
        // Exactly one path starts the scroller: either the animator or this fallback.
        if (!scrollAndCollapseAppBar(smoothScroller)) {
            startSmoothScroll(smoothScroller)
        }
    }

    /**
     * Метод предназначен для поиска [AppBarLayout] по иерархии вверх через ViewParent.
     * @param view Точка отчёта для поиска аппбар лайаута
     * */
    private fun findAppBarLayout(view: RecyclerView) {
        if (appBarSearched) {
            return
        }
        // The loop climbs at most two levels above the RecyclerView's parent and stops climbing
        // when there is no ViewGroup parent. Only the direct children of the ViewGroup it reaches
        // are searched.
        val maxNestingCount = 2
        var parent = view.parent as? ViewGroup
        var parentCount = 0
        while (parentCount < maxNestingCount) {
            val nextParent = parent?.parent as? ViewGroup
            if (nextParent != null) {
                parent = nextParent
            }
            parentCount++
        }
        // This is null only when the RecyclerView has no ViewGroup parent.
        if (parent == null) {
            // не нашли
            appBarSearched = true
            return
        }
        appBarLayout = parent.children.firstOrNull { it is AppBarLayout } as? AppBarLayout
        appBarSearched = true
    }

    /**
     * Класс-прокручиватель для [RecyclerView].
     * Учитывает вертикальные отступы элементов.
     */

    inner class PositionSmoothScroller(context: Context?) : LinearSmoothScroller(context) {
        override fun calculateDxToMakeVisible(view: View?, snapPreference: Int): Int {
            val layoutManager = layoutManager
            // The horizontal fit is measured against the full width and ignores padding and
            // margins.
            return if (layoutManager != null && layoutManager.canScrollHorizontally() && view != null) {
                val left = layoutManager.getDecoratedLeft(view)
                val right = layoutManager.getDecoratedRight(view)
                val start = 0
                val end = layoutManager.width
                calculateDtToFit(left, right, start, end, snapPreference)
            }
            else 0
        }

        override fun calculateDyToMakeVisible(view: View?, snapPreference: Int): Int {
            val layoutManager = layoutManager
            return if (layoutManager != null && layoutManager.canScrollVertically() && view != null) {
                // The cast assumes each child carries RecyclerView.LayoutParams.
                val lp = view.layoutParams as RecyclerView.LayoutParams
                // Items not tagged ShadowPosition.ALONE are treated as starting full_margin lower,
                // so snapping to start scrolls that much further.
                val topMargin = if (view.tag != ShadowPosition.ALONE.toString()) context.dimenPx(R.dimen
                    .full_margin) else 0
                // Subtracting the item margin and adding the extra offset sets the line that is
                // snapped to the top padding.
                val top = layoutManager.getDecoratedTop(view) - lp.topMargin + topMargin
                val bottom = layoutManager.getDecoratedBottom(view) + lp.bottomMargin
                val start = layoutManager.paddingTop
                val end = layoutManager.height - layoutManager.paddingBottom
                calculateDtToFit(top, bottom, start, end, snapPreference)
            }
            else 0
        }

        /**
         * Made public so that scrollAndCollapseAppBar can size its animation.
         */
        public override fun calculateTimeForDeceleration(dx: Int): Int {
            return super.calculateTimeForDeceleration(dx)
        }

        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
            // This gives 100 / densityDpi milliseconds per pixel, for example about 0.21 ms per
            // pixel at 480 dpi.
            return 100f / displayMetrics.densityDpi
        }

        public override fun calculateTimeForScrolling(dx: Int): Int {
            return super.calculateTimeForScrolling(dx)
        }

        public override fun onStop() {
            super.onStop()
        }

        /**
         * The direction is taken from the outer GridLayoutManager.
         */
        override fun computeScrollVectorForPosition(targetPosition: Int): PointF? {
            return this@FSGridLayoutManager.computeScrollVectorForPosition(targetPosition)
        }

        /**
         * SNAP_TO_START makes calculateDtToFit align the item top with paddingTop.
         */
        override fun getVerticalSnapPreference(): Int {
            return SNAP_TO_START
        }
    }

}
