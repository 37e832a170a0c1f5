/*
 * Lays out a row of food parameters as one plain label, a row of equal-width chips, or a preview
 * of the current choice that opens a spinner dialog, optionally with a food options button.
 * setParameters stores the list, selection and modifier flag, works out how many cells fit across
 * the screen, and then rebuildItems throws away every child and inflates a fresh set. Chip clicks
 * and dialog picks report the chosen FoodParameter through listener, and the options button calls
 * modifierListener. The rebuild and the chip click handlers both read and write selectedParameter,
 * and the click handlers restyle sibling chips through deselectAll.
 */
package com.norneno.presentation.base.view

import android.content.Context
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.core.content.res.ResourcesCompat
import app.core.utils.ContextUtils
import app.core.utils.ResourceUtils
import app.core.utils.SpinnerDialog
import app.core.utils.dpToPx
import app.core.utils.setTextStyle
import app.core.utils.startAnimation
import app.core.utils.themeColor
import app.core.ui.feature.menu.layout.screen.ScreenScale
import com.NorneNo.KurskMakPizza.R
import com.norneno.data.dto.foods.FoodParameter
import com.norneno.presentation.utils.DrawableFactory
import com.norneno.presentation.utils.ThemeColorUtils
import kotlin.math.floor

class ParameterView @JvmOverloads constructor(
        context: Context,
        val attrs: AttributeSet? = null,
        @AttrRes defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * Called with the newly chosen parameter after a chip click or a dialog pick; clicking the
     * chip that is already selected does not call it.
     */
    var listener: ((FoodParameter) -> Unit)? = null
    var modifierListener: (() -> Unit)? = null

    private val parameters: MutableList<FoodParameter> = mutableListOf()
    private var selectedParameter: FoodParameter? = null

    /**
     * Number of minimum-width cells that fit across the row. It is recomputed on every
     * setParameters call before the rebuild reads it, and stays 0 until the first call.
     */
    private var maxPerRow = 0
    private var showModifier = false

    private val spacing = context.resources.getDimensionPixelOffset(R.dimen.spacing_normal)
    private val parameterHeight = context.resources.getDimensionPixelSize(R.dimen.parameter_height)
    private val horizontalPadding = context.resources.getDimensionPixelSize(R.dimen.parameter_view_padding_start_end)
    private val inflater = LayoutInflater.from(context)
    /**
     * Minimum cell width: the food options label measured at the 14 size font plus horizontal
     * padding on both sides. It is measured once, on first use.
     */
    private val minWidthLazy = lazy {
        val text = ResourceUtils.getString(R.string.food_options)
        val paint = Paint().apply {
            textSize = context.resources.getDimensionPixelSize(R.dimen.font_size_14).toFloat()
        }
        horizontalPadding * 2 + paint.measureText(text)
    }

    private val defaultBackgroundColor: Int
    private val selectedBackgroundColor: Int
    private val strokeColor: Int
    private val cornerRadius: Float

    init {
        gravity = Gravity.CENTER_VERTICAL
        defaultBackgroundColor = context.themeColor(R.attr.colorParameterBackground)
        selectedBackgroundColor = context.themeColor(R.attr.colorParameterBackgroundSelected)
        strokeColor = context.themeColor(R.attr.colorParameterBackgroundStroke)
        cornerRadius = ContextUtils.getDimension(context, R.dimen.main_radius).toFloat()
    }

    /**
     * Checks whether any description would overflow an equal-width chip. Example: view width 1000,
     * spacing 16, 3 items, padding 20 gives (1000 - 64) / 3 - 40 = 272, so a description measuring
     * over 272 px returns true. Lists longer than maxPerRow always return false because those
     * layouts have no per-item cells.
     */
    private fun isTextTooWide(): Boolean {
        val parametersCount = parameters.size
        if (parametersCount > maxPerRow) return false
        val paint = Paint().apply {
            textSize = context.resources.getDimensionPixelSize(R.dimen.font_size_13).toFloat()
            typeface = ResourcesCompat.getFont(context, R.font.opensans_bold)
        }
        val itemTextWidth = (getViewWidth() - (parametersCount + 1) * spacing) / parametersCount - horizontalPadding * 2
        parameters.forEach {
            val measureText = paint.measureText(it.getFullDescription())
            if (measureText > itemTextWidth) {
                return true
            }
        }
        return false
    }

    /**
     * Row capacity must be computed before rebuildItems, because both the layout choice and
     * isTextTooWide read maxPerRow. A null list is stored as empty, which leaves the view with no
     * children.
     */
    fun setParameters(items: List<FoodParameter>?, selectedItem: FoodParameter?, modifierVisible: Boolean) {
        computeMaxPerRow()
        showModifier = modifierVisible
        parameters.clear()
        if (items != null) {
            parameters.addAll(items)
        }
        selectedParameter = selectedItem
        rebuildItems()
    }

    private fun rebuildItems() {
        // An empty list only removes the children already shown.
        removeAllViews()
        if (parameters.isEmpty()) {
            return
        }
        val itemsCount = parameters.size
        val isTextTooWide = isTextTooWide()

        // Every non-empty case adds something. With showModifier, the second or fourth branch
        // always matches. Without it, a single item gets the first branch, lists that fit get the
        // third, and everything else gets the fifth.
        when {
            itemsCount == 1 && !showModifier -> addSimpleLabel(parameters[0])
            // Fills exactly maxPerRow slots, and indices past the list become null. Example:
            // maxPerRow 4 with 2 items gives chip, chip, blank filler, options button, with
            // spacers between them. Because itemsCount < maxPerRow, the last slot is always null
            // and becomes the options button.
            itemsCount < maxPerRow && showModifier && !isTextTooWide -> {
                repeat(maxPerRow) {
                    val parameter = parameters.getOrNull(it)
                    addItem(parameter, (it == maxPerRow - 1), selectedParameter == parameter, showModifier)
                }
            }
            itemsCount <= maxPerRow && !showModifier && !isTextTooWide -> {
                parameters.forEachIndexed { index, parameter ->
                    addItem(parameter, (index == itemsCount - 1), selectedParameter == parameter, true)
                }
            }
            (itemsCount < maxPerRow && !isTextTooWide || showModifier) -> {
                // Without showModifier, every short list that fits is already taken by the third
                // branch, so this runs only with showModifier. That means a long or too-wide list,
                // shown as preview plus options button.
                addSelectedPreview()
                addSpacer()
                addItem(null, true, false, false)
            }
            (itemsCount >= maxPerRow || isTextTooWide) && !showModifier -> {
                // Reached for more than maxPerRow items or text that does not fit, and only shows
                // the current choice.
                addSelectedPreview()
            }
        }
    }

    private fun addSimpleLabel(parameter: FoodParameter) {
        val view = inflater.inflate(R.layout.custom_parameter_text_one, this, false) as TextView
        view.text = parameter.getFullDescription()
        addView(view)
    }

    private fun addSelectedPreview() {
        // With no selection, nothing is added. In the preview-only branch the row is then empty,
        // and in the modifier branch only the spacer and options button appear.
        if (selectedParameter == null) return

        val listLayout = inflater.inflate(R.layout.custom_parameter_text_list, this, false)
        listLayout.background = createItemBackground(selectedBackgroundColor)
        val text = listLayout.findViewById<TextView>(R.id.custom_parameter_text_list)
        text.text = selectedParameter?.getFullDescription()
        text.setTextStyle(R.style.ParameterSelectedTextStyle)
        // The latest dialog pick is kept in this local copy so the next opening of the dialog
        // starts from it. The selectedParameter field is left unchanged.
        var selected = selectedParameter
        listLayout.setOnClickListener {
            SpinnerDialog.show(
                    this@ParameterView,
                    parameters,
                    selected,
                    FoodParameter::getFullDescription
            ) {
                text.text = it.getFullDescription()
                selected = it
                listener?.invoke(it)
            }
        }
        addView(listLayout)
    }

    /**
     * A null parameter gives a blank weighted filler when it is not last and the options button
     * when it is last. A non-null parameter gives a selectable chip. A spacer follows every item
     * except the last.
     */
    private fun addItem(parameter: FoodParameter?, isLast: Boolean, selected: Boolean, equalWidth: Boolean) {
        if (parameter == null && !isLast) {
            val view = View(context)
            view.layoutParams = LayoutParams(0, parameterHeight, 1.0f)
            addView(view)
        } else if (parameter == null && isLast) {
            val parameterLayout = inflater.inflate(R.layout.custom_parameter_modifier_text, this, false) as TextView
            parameterLayout.background = createItemBackground(ThemeColorUtils.getPrimaryColor(context))
            // This tag lets deselectAll skip restyling the options button.
            parameterLayout.tag = "modifier_view"
            if (equalWidth) {
                parameterLayout.applyEqualWidthLayout()
            }
            parameterLayout.text = ResourceUtils.getString(R.string.food_options)
            parameterLayout.setOnClickListener {
                modifierListener?.invoke()
            }
            parameterLayout.setTextColor(context.themeColor(R.attr.colorButtonText))
            addView(parameterLayout)
        } else if (parameter != null) {
            val parameterLayout = inflater.inflate(R.layout.custom_parameter_text, this, false) as TextView
            if (equalWidth) {
                parameterLayout.applyEqualWidthLayout()
            }
            parameterLayout.background = createItemBackground(null)
            parameterLayout.tag = parameter.parameterId
            if (selectedParameter == parameter) {
                parameterLayout.setTextStyle(R.style.ParameterSelectedTextStyle)
            } else {
                parameterLayout.setTextStyle(R.style.ParameterUnselectedTextStyle)
            }
            parameterLayout.text = parameter.getFullDescription()
            parameterLayout.isSelected = selected
            parameterLayout.setOnClickListener {
                it.startAnimation()
                // Clicking the current selection only plays the animation. Otherwise the field is
                // updated first, then every child is cleared, and only then is this chip marked
                // and styled as selected.
                if (parameter == selectedParameter) {
                    return@setOnClickListener
                }
                selectedParameter = parameter
                deselectAll()
                it.isSelected = true
                parameterLayout.setTextStyle(R.style.ParameterSelectedTextStyle)
                listener?.invoke(parameter)
            }
            addView(parameterLayout)
        }
        if (!isLast) {
            addSpacer()
        }
    }

    private fun computeMaxPerRow() {
        val viewWidth = getViewWidth()
        // Fits n cells of minimum width, each followed by a spacing gap, into the width after one
        // leading gap. Example: width 1000, spacing 16, min width 200 gives floor(984 / 216) = 4.
        maxPerRow = floor(((viewWidth - spacing)).div((spacing + getMinWidth()))).toInt()
    }

    private fun getMinWidth(): Float {
        return minWidthLazy.value
    }

    private fun deselectAll() {
        // Uses the unselected style on every text child except the options button, and clears the
        // selected state on all children. The ?. tolerates a null from getChildAt.
        for (index in (0..childCount)) {
            val child = getChildAt(index)
            if (child is TextView && child.tag != "modifier_view") {
                child.setTextStyle(R.style.ParameterUnselectedTextStyle)
            }
            child?.isSelected = false
        }
    }

    /**
     * Based on screen width rather than the measured width, so it can be used before this view is
     * laid out. It subtracts one spacing on each side.
     */
    private fun getViewWidth() = ScreenScale.getScreenWidth() - spacing * 2

    private fun addSpacer() {
        val spacerView = View(context)
        spacerView.layoutParams = LayoutParams(spacing, spacing)
        addView(spacerView)
    }

    /**
     * A null bgColor falls back to the default background. The selected color, stroke color and a
     * 1dp stroke width are passed along unchanged.
     */
    private fun createItemBackground(bgColor: Int?): Drawable {
        return DrawableFactory.getSelectedStrokeDrawable(
                context,
                cornerRadius,
                bgColor ?: defaultBackgroundColor,
                selectedBackgroundColor,
                context.dpToPx(1),
                strokeColor
        )
    }

    /**
     * Zero width with weight 1 makes all weighted children share the row equally. The margins from
     * the inflated layout params are copied onto the new params so they survive the swap.
     */
    private fun TextView.applyEqualWidthLayout() {
        val p = LayoutParams(0, parameterHeight, 1.0f)
        if (layoutParams is MarginLayoutParams) {
            p.marginStart = (layoutParams as MarginLayoutParams).marginStart
            p.marginEnd = (layoutParams as MarginLayoutParams).marginEnd
            p.topMargin = (layoutParams as MarginLayoutParams).topMargin
            p.bottomMargin = (layoutParams as MarginLayoutParams).bottomMargin
        }

        layoutParams = p
    }
}
