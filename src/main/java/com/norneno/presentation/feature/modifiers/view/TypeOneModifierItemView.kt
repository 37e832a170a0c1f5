/*
 * Checkbox-style modifier row. A tap flips the view's own selected state and recolors the
 * indicator between the theme primary colour and grey. It then reports the new state to the
 * listener as a selection or a deselection. bindModifier restores the state from the modifier's
 * count each time the row is rebound.
 */
package com.norneno.presentation.feature.modifiers.view

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.AttrRes
import app.core.utils.bindView
import app.core.utils.disableClickWithDebounce
import app.core.utils.themeColor
import com.NorneNo.KurskMakPizza.R
import com.norneno.presentation.base.view.base.BaseImageView

class TypeOneModifierItemView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        @AttrRes defStyleAttr: Int = 0
) : BaseModifierItemView(context, attrs, defStyleAttr) {

    private val selectedView: BaseImageView by bindView(R.id.radiobutton_choose_modifier)
    private val primaryColor by lazy { context.themeColor() }
    private val greyColor by lazy { context.themeColor(R.attr.colorEmptyIconMain) }

    override fun initClickListener() {
        setOnClickListener {
            selectedView.disableClickWithDebounce()

            // The state is toggled before notifying, so the listener gets the new state. For
            // example, a selected row that is tapped becomes deselected and triggers
            // onModifierDeselected.
            select(!isSelected)
            notifyListener(isSelected)
        }
    }

    private fun select(isSelected: Boolean) {
        // This writes the view's isSelected, which the next tap reads to decide the toggle
        // direction.
        when {
            isSelected -> {
                this.isSelected = true
                selectedView.setImageColor(primaryColor)
            }
            !isSelected -> {
                this.isSelected = false
                selectedView.setImageColor(greyColor)
            }
        }
    }

    private fun notifyListener(isSelected: Boolean) {
        if (isSelected) {
            listener?.onModifierSelected(categoryModifiers, modifier, notifyListener)
        } else {
            listener?.onModifierDeselected(modifier, notifyListener)
        }
    }

    override fun bindModifier() {
        val modifierCount = modifier.count

        // Dim the indicator when the modifier has no positive count
        selectedView.alpha = if (modifier.count > 0) 1f else 0.4f
        // A count of 1 or 2 marks the row selected, and 0 deselects it. A negative count still
        // selects it, while the indicator stays dimmed at 0.4 alpha.
        select(modifierCount != 0)
    }
}
