/*
 * A FrameLayout drawn as a card whose background drawable, rounded corners and margins follow a
 * ShadowPosition. ALONE rounds all corners, FIRST the top pair, LAST the bottom pair, and INSIDE
 * and NONE none. The requested margins stay in a LayoutMarginPadding, while applyMargins writes
 * copies reduced by contentPadding into the real layout params. setLayoutParams only re-reads
 * requested margins when handed a new params object, which keeps reapplying from subtracting
 * twice, and changing position, fill or shadow color rebuilds the background from a drawable
 * resource.
 */
package com.norneno.presentation.base.view.shadowRoundedView

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.graphics.ColorUtils
import app.core.ResourceIds
import app.core.utils.ContextUtils
import app.core.utils.themeColor
import com.NorneNo.KurskMakPizza.R
import com.norneno.presentation.utils.RoundRectPathFactory

open class ShadowRoundedView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var roundTopLeft = false
    private var roundTopRight = false
    private var roundBottomRight = false
    private var roundBottomLeft = false

    /**
     * Identity of the last params seen, so reassigning the same object does not re-read margins
     * that applyMargins already reduced.
     */
    private var lastLayoutParams: ViewGroup.LayoutParams? = null
    private val contentPadding = ContextUtils.getDimension(context, R.dimen.shadow_content_padding)
    private val cornerRadius = ContextUtils.getDimension(context, R.dimen.main_radius).toFloat()
    private val margins = LayoutMarginPadding()
    private var fillColor = context.themeColor(R.attr.colorBackground)
    private val contentRect = RectF()
    private val clipPath = Path()
    private var shadowType: ShadowPosition
    private var shadowColor: Int? = null

    init {
        // A missing or unknown attribute value falls back to ALONE; the typed array is recycled
        // even if reading throws.
        shadowType = if (attrs != null) {
            val typedArray = context.theme.obtainStyledAttributes(attrs, ResourceIds.ShadowRoundedView, 0, 0)
            try {
                // index 0: shadow position attribute
                when (typedArray.getInt(0, -1)) {
                    0 -> ShadowPosition.FIRST
                    1 -> ShadowPosition.INSIDE
                    2 -> ShadowPosition.ALONE
                    3 -> ShadowPosition.LAST
                    4 -> ShadowPosition.NONE
                    else -> ShadowPosition.ALONE
                }
            } finally {
                typedArray.recycle()
            }
        } else {
            ShadowPosition.ALONE
        }

        shadowColor = context.themeColor(R.attr.colorShadow)
        // Runs while lastLayoutParams is still null and the size is zero, so only the background
        // is really set up here; margins and path follow once params arrive and the view is sized.
        setShadowType(shadowType)
    }

    private fun updateBackground() {
        background = when (shadowType) {
            ShadowPosition.FIRST -> createBackground(R.drawable.bg_shadow_first, fillColor)
            ShadowPosition.INSIDE -> createBackground(R.drawable.bg_shadow_inside, fillColor)
            ShadowPosition.ALONE -> createBackground(R.drawable.bg_shadow_alone, fillColor)
            ShadowPosition.LAST -> createBackground(R.drawable.bg_shadow_last, fillColor)
            ShadowPosition.NONE -> createBackground(R.drawable.bg_shadow_none, fillColor)
        }
    }

    /**
     * Reapplies margins to the current params in place, without reassigning them.
     */
    private fun refreshMargins() {
       layoutParams?.let {
           if(it is ViewGroup.MarginLayoutParams) {
               applyMargins(it)
           }
       } 
    }

    /**
     * Rebuilds the clip path from the padded content area, rounding only the corners the position
     * calls for, then invalidates to redraw.
     */
    private fun updatePath() {
        roundTopLeft = shadowType == ShadowPosition.ALONE || shadowType == ShadowPosition.FIRST
        roundTopRight = shadowType == ShadowPosition.ALONE || shadowType == ShadowPosition.FIRST
        roundBottomRight = shadowType == ShadowPosition.ALONE || shadowType == ShadowPosition.LAST
        roundBottomLeft = shadowType == ShadowPosition.ALONE || shadowType == ShadowPosition.LAST
        contentRect.set(
            paddingLeft.toFloat(),
            paddingTop.toFloat(),
            width - paddingRight.toFloat(),
            height - paddingBottom.toFloat()
        )
        clipPath.reset()
        clipPath.set(
            RoundRectPathFactory.instance.createRoundRectPath(
                rect = contentRect,
                rx = cornerRadius,
                ry = cornerRadius,
                roundTopLeft = roundTopLeft,
                roundTopRight = roundTopRight,
                roundBottomRight = roundBottomRight,
                roundBottomLeft = roundBottomLeft
            )
        )
        invalidate()
    }

    /**
     * Only acts when the color differs; the new color reaches the shadow layers through a rebuilt
     * background.
     */
    fun setShadowColor(@ColorInt color: Int) {
        if (shadowColor != color) {
            shadowColor = color
            refreshMargins()
            updateBackground()
        }
    }

    fun setFillColor(@ColorInt color: Int) {
        fillColor = color
        updateBackground()
    }

    /**
     * The clip is set after this view's own drawing, so it affects what is drawn later on the same
     * canvas.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.clipPath(clipPath)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // Skips rebuilding the path when the size did not really change.
        if (w == oldw && h == oldh) return

        updatePath()
    }

    /**
     * A new params object has its margins read as the requested ones, then reduced in place before
     * being handed on.
     */
    override fun setLayoutParams(params: ViewGroup.LayoutParams?) {
        if (lastLayoutParams !== params) {
            lastLayoutParams = params
            params?.let {
                margins.readFrom(params)
                applyMargins(params)
            }
        }

        super.setLayoutParams(params)
    }

    /**
     * A null argument keeps that side's stored requested value.
     */
    fun setMargins(
        start: Int? = null,
        top: Int? = null,
        end: Int? = null,
        bottom: Int? = null
    ) {
        start?.let { margins.setStart(it) }
        top?.let { margins.setTop(it) }
        end?.let { margins.setEnd(it) }
        bottom?.let { margins.setBottom(it) }

        applyMargins(layoutParams)
        // Setting the same params again resolves them and lays the view out with them.
        layoutParams?.let { layoutParams = it }
    }

    /**
     * Non-margin params are left alone. Example with contentPadding 8 and requested margins of 16
     * on every side: FIRST gives top 8, bottom 16, start and end 8; ALONE gives 8 all round;
     * INSIDE keeps top and bottom at 16; NONE keeps all four at 16.
     */
    private fun applyMargins(params: ViewGroup.LayoutParams?) {
        if (params !is ViewGroup.MarginLayoutParams) return

        val top = when (shadowType) {
            ShadowPosition.FIRST, ShadowPosition.ALONE -> margins.getTop() - contentPadding
            else -> margins.getTop()
        }

        val bottom = when (shadowType) {
            ShadowPosition.LAST, ShadowPosition.ALONE -> margins.getBottom() - contentPadding
            else -> margins.getBottom()
        }

        val start = when(shadowType) {
            ShadowPosition.NONE -> margins.getStart()
            else -> margins.getStart() - contentPadding
        }

        val end = when(shadowType) {
            ShadowPosition.NONE -> margins.getEnd()
            else -> margins.getEnd() - contentPadding
        }

        // Mutates params in place; the stored requested margins stay untouched. Start and end
        // become left and right for the layout direction once the params are set.
        params.topMargin = top
        params.bottomMargin = bottom
        params.marginStart = start
        params.marginEnd = end
    }

    /**
     * The path and background are rebuilt first, then margins are recomputed for the new position
     * and the same params reassigned, which the identity check in setLayoutParams keeps from being
     * re-read.
     */
    fun setShadowType(value: ShadowPosition) {
        shadowType = value
        updatePath()
        setFillColor(fillColor)
        applyMargins(lastLayoutParams)
        lastLayoutParams?.let { layoutParams = it }
    }

    /**
     * mutate gives this view its own drawable state, so coloring the layers does not change other
     * users of the same resource; if no drawable comes back, the background is set to null.
     */
    private fun createBackground(@DrawableRes drawableRes: Int, @ColorInt color: Int): Drawable? =
        ContextUtils.getDrawable(context, drawableRes)?.mutate()?.let { drawable ->
            if (drawable is LayerDrawable) {
                drawable.mutate()

                (drawable.findDrawableByLayerId(R.id.bg_shadow_background) as? GradientDrawable)?.let {
                    it.setColor(color)
                }

                drawable.tintLayers()
            }

            drawable
        }

    /**
     * Sets the five shadow rings to the shadow color at alpha 1 to 5 of 255; nothing is tinted
     * while shadowColor is null, and layers that are not found are skipped.
     */
    private fun LayerDrawable.tintLayers() {
        shadowColor?.let { color ->
            (findDrawableByLayerId(R.id.bg_shadow_first_layer) as? GradientDrawable)
                ?.let { it.setColor(ColorUtils.setAlphaComponent(color, 1)) }

            (findDrawableByLayerId(R.id.bg_shadow_second_layer) as? GradientDrawable)
                ?.let { it.setColor(ColorUtils.setAlphaComponent(color, 2)) }

            (findDrawableByLayerId(R.id.bg_shadow_third_layer) as? GradientDrawable)
                ?.let { it.setColor(ColorUtils.setAlphaComponent(color, 3)) }

            (findDrawableByLayerId(R.id.bg_shadow_fourth_layer) as? GradientDrawable)
                ?.let { it.setColor(ColorUtils.setAlphaComponent(color, 4)) }

            (findDrawableByLayerId(R.id.bg_shadow_five_layer) as? GradientDrawable)
                ?.let { it.setColor(ColorUtils.setAlphaComponent(color, 5)) }
        }
    }
}
