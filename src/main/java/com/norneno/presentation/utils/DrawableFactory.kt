package com.norneno.presentation.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import androidx.annotation.ColorInt
import app.core.utils.dpToPx

/** Backgrounds drawn in code in the app's colours. */
object DrawableFactory {
    /** A rounded badge filled with the colour. */
    fun stateBackgroundColor(context: Context, @ColorInt color: Int): Drawable = GradientDrawable().apply {
        setColor(color)
        cornerRadius = context.dpToPx(12).toFloat()
    }
}
