/*
 * Keeps the primary colour in memory after the first read, taking it from the hex in AppState or
 * from the main_color resource. The cache holds until resetColor, so call that after the stored
 * colour changes. getTintedDrawable tints with themeColor(), not with this cache.
 */
package com.norneno.presentation.utils

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import app.core.data.storage.AppState
import app.core.utils.getColorCompat
import app.core.utils.themeColor
import com.NorneNo.KurskMakPizza.R

object ThemeColorUtils {

    private var cachedColor = 0

    fun getPrimaryColor(context: Context): Int {
        // Zero marks "not loaded", so a colour that parses to 0 (fully transparent black) is
        // re-read on every call.
        if (cachedColor == 0) {
            cachedColor = try {
                // The stored hex has no '#'. A malformed value makes parseColor throw, and the
                // resource colour is cached instead.
                Color.parseColor("#" + AppState.getMainColorHex())
            } catch (e: Exception) {
                context.getColorCompat(R.color.main_color)
            }
        }
        return cachedColor
    }

    fun resetColor() {
        cachedColor = 0
    }

    fun getTintedDrawable(context: Context, @DrawableRes drawableId: Int) : Drawable?{
        // mutate() keeps the tint off the drawable's other uses, which share its state.
        val drawable = ContextCompat.getDrawable(context, drawableId)?.mutate()
        // MULTIPLY turns white pixels into the theme colour, while black stays black.
        drawable?.setColorFilter(context.themeColor(), PorterDuff.Mode.MULTIPLY)

        return drawable
    }
}
