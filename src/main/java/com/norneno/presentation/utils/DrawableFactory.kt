package com.norneno.presentation.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import androidx.annotation.ColorInt
import app.core.utils.dpToPx

/** Backgrounds drawn in code in the app's colours. */
object DrawableFactory {
    /** A rounded badge filled with the colour. */
    fun stateBackgroundColor(context: Context, @ColorInt color: Int): Drawable = GradientDrawable().apply {
        setColor(color)
        cornerRadius = context.dpToPx(12).toFloat()
    }

    /** A rectangle with rounded corners filled with the colour. */
    fun roundedDrawable(@ColorInt color: Int, radius: Float): Drawable = GradientDrawable().apply {
        setColor(color)
        cornerRadius = radius
    }

    /** A rounded background in color that turns selectedColor with a stroke while selected. */
    fun getSelectedStrokeDrawable(
        context: Context,
        radius: Float,
        @ColorInt color: Int,
        @ColorInt selectedColor: Int,
        strokeWidth: Int,
        @ColorInt strokeColor: Int
    ): Drawable = StateListDrawable().apply {
        addState(intArrayOf(android.R.attr.state_selected), (roundedDrawable(selectedColor, radius) as GradientDrawable).apply {
            setStroke(strokeWidth, strokeColor)
        })
        addState(intArrayOf(), roundedDrawable(color, radius))
    }
}
