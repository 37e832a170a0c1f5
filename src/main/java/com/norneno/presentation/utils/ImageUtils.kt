/*
 * Turns a drawable into a bitmap at its intrinsic size, using the AndroidX toBitmap extension.
 */
package com.norneno.presentation.utils

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.toBitmap

object ImageUtils {
    fun drawableToBitmap(drawable: Drawable): Bitmap = drawable.toBitmap()
}
