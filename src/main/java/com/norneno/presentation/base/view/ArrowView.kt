/*
 * Shows an image tinted with the theme's icon color that points at 0 degrees when collapsed and 90
 * degrees when expanded. animateArrow turns it over 300 ms, and setRotationArrow jumps straight to
 * the final angle.
 */
package com.norneno.presentation.base.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import androidx.annotation.AttrRes
import com.NorneNo.KurskMakPizza.R
import com.norneno.presentation.base.view.base.BaseImageView
import app.core.utils.themeColor

class ArrowView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, @AttrRes defStyleAttr: Int = 0
) : BaseImageView(context, attrs, defStyleAttr) {

    init {
        // MULTIPLY scales each drawable pixel by the theme color, tinting it without changing its
        // transparency.
        colorFilter = PorterDuffColorFilter(
            context.themeColor(R.attr.colorIcon),
            PorterDuff.Mode.MULTIPLY
        )
    }

    private fun animateRotation(isExpanded: Boolean) {
        // The start angle is fixed by direction, not taken from the current rotation. Expanding
        // always runs 0 to 90 and collapsing 90 to 0, so calling it mid-turn makes the arrow jump.
        val rotationAnimator = ValueAnimator.ofFloat(
            if (isExpanded) 0f else 90f,
            if (isExpanded) 90f else 0f
        )
        rotationAnimator.addUpdateListener { valueAnimator: ValueAnimator ->
            rotation = valueAnimator.animatedValue as Float
        }
        rotationAnimator.duration = 300
        rotationAnimator.start()
    }

    fun animateArrow(isExpanded: Boolean) {
        animateRotation(isExpanded)
    }


    /**
     * Sets the final angle with no animation, for cases where the state should show at once.
     */
    fun setRotationArrow(isExpanded: Boolean) {
        rotation = if (isExpanded) 90f else 0f
    }

}
