/*
 * Draws a single line of text centred horizontally, with its height fitted tightly to the glyph
 * bounds rather than the font metrics. During measuring, the text size shrinks proportionally when
 * the text is wider than the available width. It can grow back later, but never above the size
 * seen on the first measure. onDraw depends on the centre alignment and ascentOffset that
 * onMeasure sets, so measuring must happen before drawing.
 */
package com.norneno.presentation.feature.history.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet

import com.norneno.presentation.base.view.base.BaseTextView

import kotlin.math.abs
import kotlin.math.roundToInt

class HistoryOrderTimeTextView : BaseTextView {

    private var ascentOffset: Float = 0f
    private val textBounds = Rect()
    /**
     * A value of -1 means the size is not captured yet. The first onMeasure stores the original
     * text size as the upper limit for rescaling.
     */
    private var baseTextSize = -1f

    constructor(context: Context) : super(context) {
        includeFontPadding = false
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        includeFontPadding = false
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        includeFontPadding = false
    }

    override fun onDraw(canvas: Canvas) {
        canvas.save()
        canvas.translate(0f, -ascentOffset)
        // The baseline lands at |ascent| - ascentOffset, which equals the bounds height. For
        // example, with ascent -30 and a bounds height of 22, the offset is 8 and the baseline
        // sits at 22, so the glyph tops touch the view's top edge.
        canvas.drawText(text.toString(), width / 2f, abs(paint.fontMetrics.ascent), paint)
        canvas.restore()
    }

    override fun onMeasure(wSpec: Int, hSpec: Int) {
        if (baseTextSize == -1f) {
            baseTextSize = paint.textSize
        }
        paint.color = textColors.defaultColor
        paint.textAlign = Paint.Align.CENTER
        paint.getTextBounds(text.toString(), 0, text.length, textBounds)

        // The exact height is the glyph height plus 6%. For example, 22px becomes round(23.32),
        // which is 23px.
        var heightSpec = MeasureSpec.makeMeasureSpec((textBounds.height() * 1.06).roundToInt(), MeasureSpec.EXACTLY)
        // высота уменьшилась относительно обрезанного снизу шрифта
        ascentOffset = abs(paint.fontMetrics.ascent) - textBounds.height()

        var finalWidth = MeasureSpec.getSize(wSpec)
        val minWidth = textBounds.width()
        // Empty text has zero width, so scaling is skipped to avoid dividing by zero.
        if (minWidth <= 0) {
            super.onMeasure(wSpec, heightSpec)
            return
        }
        // The text is rescaled when it overflows, and also when it was shrunk earlier, so it can
        // grow back. For example, available 100, text 125 wide at 40px gives a ratio of 0.8 and
        // 32px. Later, text 80 wide at 32px gives a ratio of 1.25, and 40px is capped at the base
        // size.
        if (minWidth > finalWidth || paint.textSize < baseTextSize) {
            val ratio = finalWidth / minWidth.toFloat()

            // задаем новый размер шрифта
            var textSize = paint.textSize * ratio
            if (textSize > baseTextSize) {
                textSize = baseTextSize
            }
            paint.textSize = textSize
        } else {
            finalWidth = minWidth
        }

        // заново пересчитываем размеры
        paint.getTextBounds(text.toString(), 0, text.length, textBounds)
        heightSpec = MeasureSpec.makeMeasureSpec((textBounds.height() * 1.06).roundToInt(), MeasureSpec.EXACTLY)
        // высота уменьшилась относительно обрезанного снизу шрифта
        ascentOffset = abs(paint.fontMetrics.ascent) - textBounds.height()

        // The width gets the same 6% allowance as the height, but as AT_MOST, so the parent may
        // give less.
        val widthSpec = MeasureSpec.makeMeasureSpec((finalWidth * 1.06).roundToInt(), MeasureSpec.AT_MOST)
        super.onMeasure(widthSpec, heightSpec)
    }
}
