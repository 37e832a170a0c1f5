/*
 * Builds a rectangle path in which each corner is either rounded or square. The companion holds
 * one shared instance.
 */
package com.norneno.presentation.utils

import android.graphics.Path
import android.graphics.RectF

/** Builds rect paths with a chosen set of rounded corners. */
class RoundRectPathFactory {

    fun createRoundRectPath(
        rect: RectF,
        rx: Float,
        ry: Float,
        roundTopLeft: Boolean,
        roundTopRight: Boolean,
        roundBottomRight: Boolean,
        roundBottomLeft: Boolean
    ): Path {
        // Each corner takes two radii, x then y. A square corner gets 0 for both.
        fun radii(round: Boolean) = if (round) floatArrayOf(rx, ry) else floatArrayOf(0f, 0f)
        // addRoundRect reads the eight values clockwise from the top left, so this order must stay
        // as it is. For example, rounding only the top left gives [rx, ry, 0, 0, 0, 0, 0, 0].
        val corners = radii(roundTopLeft) + radii(roundTopRight) + radii(roundBottomRight) + radii(roundBottomLeft)
        return Path().apply { addRoundRect(rect, corners, Path.Direction.CW) }
    }

    companion object {
        val instance = RoundRectPathFactory()
    }
}
