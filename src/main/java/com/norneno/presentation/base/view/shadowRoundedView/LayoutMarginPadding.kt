/*
 * Holds the margins a view asked for, kept apart from the values written into its layout params.
 * readFrom copies all four only from MarginLayoutParams and otherwise leaves the stored values
 * unchanged; each setter changes one side.
 */
package com.norneno.presentation.base.view.shadowRoundedView

import android.view.ViewGroup

data class LayoutMarginPadding(
    private var start: Int = 0,
    private var end: Int = 0,
    private var top: Int = 0,
    private var bottom: Int = 0
) {

    fun getBottom() = bottom

    fun getEnd() = end

    fun getStart() = start

    fun getTop() = top

    fun setBottom(value: Int) {
        bottom = value
    }

    fun setEnd(value: Int) {
        end = value
    }

    fun setStart(value: Int) {
        start = value
    }

    fun setTop(value: Int) {
        top = value
    }

    fun readFrom(params: ViewGroup.LayoutParams?) {
        if (params is ViewGroup.MarginLayoutParams) {
            start = params.marginStart
            end = params.marginEnd
            top = params.topMargin
            bottom = params.bottomMargin
        }
    }
}
