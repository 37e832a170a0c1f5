/*
 * Aspect-ratio image view that, while top fill is on, sets an image matrix that scales the
 * drawable uniformly to cover the padded area. setScale clears any translation, so the image stays
 * anchored at the top-left and overflow falls off the right or bottom. The matrix is recomputed
 * both before the frame is set and after layout, and setTopFill triggers both by requesting a
 * layout.
 */
package com.norneno.presentation.base.view

import android.content.Context
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.annotation.AttrRes

class TopFillImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, @AttrRes defStyleAttr: Int = 0) : AspectRatioImageView(context, attrs, defStyleAttr) {

    private var topFill: Boolean = false

    private fun updateImageMatrix() {
        if (!topFill) {
            return
        }
        val drawable: Drawable = drawable ?: return
        val matrix: Matrix = imageMatrix
        val viewWidth: Int = width - paddingLeft - paddingRight
        val viewHeight: Int = height - paddingTop - paddingBottom
        val drawableWidth: Int = drawable.intrinsicWidth
        val drawableHeight: Int = drawable.intrinsicHeight

        val scale: Float
        // This picks the larger of the two scales so the image covers the area. Example: a 200x100
        // drawable in a 100x100 area gives 20000 > 10000, so it scales by height to 1.0 and
        // overflows in width.
        if (drawableWidth * viewHeight > drawableHeight * viewWidth) {
            scale = viewHeight.toFloat() / drawableHeight.toFloat()
        } else {
            scale = viewWidth.toFloat() / drawableWidth.toFloat()
        }
        matrix.setScale(scale, scale)
        imageMatrix = matrix
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        this.updateImageMatrix()
    }

    override fun setFrame(l: Int, t: Int, r: Int, b: Int): Boolean {
        this.updateImageMatrix()
        return super.setFrame(l, t, r, b)
    }

    fun setTopFill(fill: Boolean) {
        if (topFill != fill) {
            topFill = fill
            requestLayout()
            invalidate()
        }
    }

}
