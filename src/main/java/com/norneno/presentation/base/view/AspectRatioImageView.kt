/*
 * Image view that, once given a ratio, measures itself at the width it is offered and a height
 * derived from that ratio. Until a ratio is set it measures like a plain image view.
 * setAspectRatio rejects non-positive sides, stores the ratio as height over width and requests a
 * new layout, which onMeasure then reads.
 */
package com.norneno.presentation.base.view

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.AttrRes
import androidx.appcompat.widget.AppCompatImageView

open class AspectRatioImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, @AttrRes defStyleAttr: Int = 0) : AppCompatImageView(context, attrs, defStyleAttr) {
    private var ratioWidth: Int = 1
    private var ratioHeight: Int = 1
    /**
     * A value of -1.0 means no ratio has been set.
     */
    private var aspectRatio: Double = -1.0

    fun setAspectRatio(width: Int, height: Int) {
        if (width <= 0 || height <= 0) {
            throw IllegalArgumentException()
        }
        this.ratioWidth = width
        this.ratioHeight = height
        this.computeAspectRatio()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (this.aspectRatio == -1.0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        } else {
            // Example: a 16:9 ratio gives 9/16 = 0.5625, so a 320 px width spec measures 320 x
            // 180.
            if (this.aspectRatio > 0) {
                val width: Int = MeasureSpec.getSize(widthMeasureSpec)
                setMeasuredDimension(width, (this.aspectRatio * width).toInt())
            } else {
                throw IllegalArgumentException()
            }
        }
    }

    private fun computeAspectRatio() {
        this.aspectRatio = this.ratioHeight.toDouble() / this.ratioWidth.toDouble()
        this.requestLayout()
    }

}
