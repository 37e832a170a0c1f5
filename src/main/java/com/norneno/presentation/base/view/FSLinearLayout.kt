/*
 * A LinearLayout whose height can be capped: a positive maxHeight replaces the parent's height
 * spec with an AT_MOST limit while measuring, so a parent's EXACTLY 500 becomes at most 300 when
 * the cap is 300.
 */
package com.norneno.presentation.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

class FSLinearLayout : LinearLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * -1, or any value of zero or less, means no cap; each change requests a new layout so the cap
     * takes effect.
     */
    var maxHeight = -1
        set(value) {
            field = value
            requestLayout()
        }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height = if (maxHeight > 0)
            View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST)
        else heightMeasureSpec
        super.onMeasure(widthMeasureSpec, height)
    }
}
