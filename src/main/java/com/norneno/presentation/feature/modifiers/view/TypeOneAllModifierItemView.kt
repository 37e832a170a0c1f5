/*
 * Shows one modifier as a checkbox row: tapping the row flips its selected state and asks the
 * listener to select or deselect the modifier. setChecked keeps the view's own isSelected flag and
 * the CheckView in step, and bindModifier restores both from the modifier's count.
 */
package com.norneno.presentation.feature.modifiers.view

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.AttrRes
import app.core.utils.bindView
import app.core.utils.startAnimation
import com.NorneNo.KurskMakPizza.R
import com.norneno.presentation.base.view.CheckView

class TypeOneAllModifierItemView @JvmOverloads constructor(context: Context, attr: AttributeSet? = null,
                                                           @AttrRes defStyleAttr: Int = 0)
    : BaseModifierItemView(context, attr, defStyleAttr) {

    private val selectedView: CheckView by bindView(R.id.checkbox_choose_modifier)

    override fun initClickListener() {

        setOnClickListener {
            selectedView.startAnimation()
            setChecked(!isSelected)
            // Reads the state after the flip, so a tap on an unchecked row selects; the clicked
            // view is this row.
            notifySelection(it.isSelected)
        }

    }

    override fun bindModifier() {
        val count = modifier.count
        // Any nonzero count shows as checked, while the dimming to 0.4 applies only at a count of
        // 0 or less.
        setChecked(count != 0)
        selectedView.alpha = if (modifier.count > 0) 1f else 0.4f
    }

    private fun setChecked(selected: Boolean) {
        isSelected = selected
        selectedView.setSelected(selected)
    }

    private fun notifySelection(selected: Boolean) {
        if (selected) {
            listener?.onModifierSelected(categoryModifiers, modifier, notifyListener)
        } else {
            listener?.onModifierDeselected(modifier, notifyListener)
        }
    }
}
