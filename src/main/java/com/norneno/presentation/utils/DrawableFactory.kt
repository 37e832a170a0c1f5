package com.norneno.presentation.utils

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import androidx.annotation.ColorInt
import app.core.utils.dpToPx
import app.core.utils.themeColor
import com.NorneNo.KurskMakPizza.R

/** Backgrounds drawn in code in the app's colours. */
object DrawableFactory {
    /** A rounded badge filled with the colour. */
    fun stateBackgroundColor(context: Context, @ColorInt color: Int): Drawable = GradientDrawable().apply {
        setColor(color)
        cornerRadius = context.dpToPx(12).toFloat()
    }

    /** A rectangle with rounded corners filled with the colour. */
    fun roundedDrawable(@ColorInt color: Int, radius: Float): GradientDrawable = GradientDrawable().apply {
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
        addState(intArrayOf(android.R.attr.state_selected), roundedDrawable(selectedColor, radius).apply {
            setStroke(strokeWidth, strokeColor)
        })
        addState(intArrayOf(), roundedDrawable(color, radius))
    }

    /** A rounded field outline that takes the primary colour while pressed. */
    fun pressedStrokeDrawable(context: Context): Drawable = StateListDrawable().apply {
        val radius = context.resources.getDimension(R.dimen.main_radius)
        val width = context.dpToPx(1)
        addState(intArrayOf(android.R.attr.state_pressed), roundedDrawable(context.themeColor(R.attr.colorBackground), radius).apply {
            setStroke(width, context.themeColor())
        })
        addState(intArrayOf(), roundedDrawable(context.themeColor(R.attr.colorBackground), radius).apply {
            setStroke(width, context.themeColor(R.attr.colorEmptyIconMain))
        })
    }

    /** A rounded background in the background colour, drawn over the shadow colour's outline. */
    fun shadowDrawable(context: Context): Drawable = roundedDrawable(context.themeColor(R.attr.colorBackground), context.resources.getDimension(R.dimen.main_radius)).apply {
        setStroke(context.dpToPx(1), context.themeColor(R.attr.colorEmptyIconMainAlpha))
    }

    /** A rounded outline in color that is filled with it while selected. */
    fun selectedStrokeStateDrawable(context: Context, @ColorInt color: Int): Drawable = StateListDrawable().apply {
        val radius = context.resources.getDimension(R.dimen.main_radius)
        addState(intArrayOf(android.R.attr.state_selected), roundedDrawable(color, radius))
        addState(intArrayOf(), roundedDrawable(Color.TRANSPARENT, radius).apply {
            setStroke(context.dpToPx(1), color)
        })
    }

    /** A rounded background in color that turns pressedColor while pressed. */
    fun stateBackgroundColors(@ColorInt color: Int, @ColorInt pressedColor: Int, radius: Float): Drawable = StateListDrawable().apply {
        addState(intArrayOf(android.R.attr.state_pressed), roundedDrawable(pressedColor, radius))
        addState(intArrayOf(), roundedDrawable(color, radius))
    }

    /** A list row's background: the theme's background, greyed while pressed. */
    fun stateBackground(context: Context, radius: Float): Drawable =
        stateBackgroundColors(context.themeColor(R.attr.colorBackground), context.themeColor(R.attr.colorEmptyIconMainAlpha), radius)
}
