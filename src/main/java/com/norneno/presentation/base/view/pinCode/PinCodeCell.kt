/*
 * Draws one cell of a PIN entry field onto a given canvas. applyStyle runs first to set the radii
 * and colors; setSize then insets the drawing area by the shadow radius, fits the digit size and
 * builds the outline paths. setActive swaps the fill, stroke and shadow between the active and
 * default colors, and draw layers shadow, accent body, a bottom band, text and outline.
 */
package com.norneno.presentation.base.view.pinCode

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.view.View
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.ColorUtils
import com.NorneNo.KurskMakPizza.R
import com.norneno.presentation.utils.RoundRectPathFactory
import app.core.utils.ContextUtils
import app.core.utils.dpToPx
import app.core.utils.themeColor
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class PinCodeCell {

    private var text = ""
    private var cornerRadius = 0f
    private var shadowRadius = 0f
    private var textBaseline = 0f

    private val sizeRect = RectF()
    private val innerRect = RectF()
    private val bounds = RectF()

    private val outerPath = Path()
    private val innerPath = Path()

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val accentPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var activeColor = Color.BLACK
    private var defaultColor = Color.BLACK
    private var accentColor = Color.BLACK

    private fun getInnerHeight() = innerRect.height()

    private fun getInnerWidth() = innerRect.width()

    /**
     * Scales the text size so the widest digit spans a third of the smaller inner side, relying on
     * measured width growing in proportion to text size. Example: inner 90 by 120 and widest digit
     * 15 px at size 20 give 90 / 3 / 15 * 20 = 40. The baseline then centers the ascent in the
     * inner height less the bottom band of cornerRadius.
     */
    private fun fitTextSize() {
        val maxWidth = (0..9).fold(Float.MIN_VALUE) { measuredMax, digit ->
            max(measuredMax, textPaint.measureText(digit.toString()))
        }
        val targetFontSize = min(getInnerWidth(), getInnerHeight()) / 3 / maxWidth * textPaint.textSize

        textPaint.textSize = targetFontSize
        textBaseline = (getInnerHeight() - cornerRadius + abs(textPaint.fontMetrics.ascent)) / 2
    }

    /**
     * outerPath is the whole rounded inner rectangle; innerPath is a strip of height twice
     * cornerRadius along its bottom edge, built with the same corner radius and drawn in the fill
     * color.
     */
    private fun buildPaths() {
        outerPath.reset()
        outerPath.set(
            RoundRectPathFactory.instance.createRoundRectPath(
                rect = innerRect,
                rx = cornerRadius,
                ry = cornerRadius,
                roundTopLeft = true,
                roundTopRight = true,
                roundBottomRight = true,
                roundBottomLeft = true
            )
        )
        innerPath.reset()
        innerPath.set(
            RoundRectPathFactory.instance.createRoundRectPath(
                rect = RectF().apply {
                    set(innerRect.left, innerRect.bottom - (cornerRadius * 2), innerRect.right, innerRect.bottom)
                },
                rx = cornerRadius,
                ry = cornerRadius,
                roundTopLeft = true,
                roundTopRight = true,
                roundBottomRight = true,
                roundBottomLeft = true
            )
        )
    }

    fun getHeight() = sizeRect.height()

    fun getBounds() = bounds

    fun getText() = text

    fun getWidth() = sizeRect.width()

    /**
     * Only stores the value; nothing here redraws, so the owning view must invalidate.
     */
    fun setText(text: String) {
        this.text = text
    }

    /**
     * Must run before setSize, because the inset and the band height come from the radii read
     * here.
     */
    fun applyStyle(context: Context, view: View) {
        cornerRadius = ContextUtils.getDimension(context, R.dimen.pin_cell_radius).toFloat()
        shadowRadius = context.dpToPx(4).toFloat()
        activeColor = context.themeColor(R.attr.colorAccent)
        defaultColor = context.themeColor(R.attr.colorMainTextLight)
        accentColor = context.themeColor(R.attr.colorPrimary)
        textPaint.color = context.themeColor(R.attr.colorMainText)
        if (!view.isInEditMode) {
            textPaint.typeface = ResourcesCompat.getFont(context, R.font.opensans_semi_bold)
        }
        fillPaint.color = defaultColor
        strokePaint.color = defaultColor
        accentPaint.color = accentColor
        shadowPaint.color = defaultColor
        shadowPaint.setShadowLayer(12f, 0f, 0f, defaultColor)
        strokePaint.strokeWidth = ContextUtils.dpToPxFloat(context, 0.8f)
        // Shadow layers on paths need software rendering, so the view's layer is switched to
        // software with shadowPaint.
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, shadowPaint)
    }

    fun setSize(width: Float, height: Float) {
        sizeRect.set(0f, 0f, width, height)
        innerRect.set(
            shadowRadius,
            shadowRadius,
            width - shadowRadius,
            height - shadowRadius
        )
        fitTextSize()
        buildPaths()
    }

    fun setActive(active: Boolean) {
        val color = if (active) activeColor else defaultColor
        fillPaint.color = color
        strokePaint.color = color
        // The blur equals shadowRadius, the same margin reserved around innerRect, and the color
        // is set to alpha 125 of 255.
        shadowPaint.setShadowLayer(shadowRadius, 0f, 0f, ColorUtils.setAlphaComponent(color, 125))
    }

    fun draw(canvas: Canvas) {
        canvas.drawPath(outerPath, shadowPaint)
        // The accent body covers the whole outline, then the fill strip and the accent rectangle
        // from top + cornerRadius to bottom - cornerRadius leave only the bottom cornerRadius of
        // the strip showing in the fill color.
        canvas.drawPath(outerPath, accentPaint)
        canvas.drawPath(innerPath, fillPaint)
        canvas.drawRect(
            innerRect.left,
            innerRect.top + cornerRadius,
            innerRect.right,
            innerRect.bottom - cornerRadius,
            accentPaint
        )

        // A text of "-" draws no glyph and leaves the cell blank.
        if (text != "-") {
            canvas.drawText(
                text,
                getWidth() / 2,
                textBaseline,
                textPaint
            )
        }

        canvas.drawPath(outerPath, strokePaint)
    }
}
