/*
 * Shows one modifier with a counter: plus asks the listener to select the modifier and minus asks
 * it to deselect it, passing categoryModifiers and notifyListener from the base view. The counter
 * shows the modifier's count and is dimmed to 0.4 alpha while that count is 0 or less.
 */
package com.norneno.presentation.feature.modifiers.view

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.AttrRes
import app.core.utils.bindView
import com.NorneNo.KurskMakPizza.R
import com.norneno.presentation.base.view.CounterView

class ModifierItemView @JvmOverloads constructor(context: Context, attr: AttributeSet? = null,
                                                 @AttrRes defStyleAttr: Int = 0)
    : BaseModifierItemView(context, attr, defStyleAttr) {

    private val counterView: CounterView by bindView(R.id.modifier_item_add)

    override fun initClickListener() {

        counterView.listener = object : CounterView.CounterListener {
            override fun onPlusClick() {
                handlePlusClick(this@ModifierItemView)
            }

            override fun onMinusClick() {
                handleMinusClick(this@ModifierItemView)
            }
        }

    }

    override fun bindModifier() {
        // The clicks never change the counter here; it reflects modifier.count only as of the last
        // bindModifier call.
        counterView.alpha = if (modifier.count > 0) 1f else 0.4f
        counterView.count = modifier.count
    }

    private fun deselectModifier() = listener?.onModifierDeselected(modifier, notifyListener)

    private fun selectModifier() = listener?.onModifierSelected(categoryModifiers, modifier, notifyListener)

    /**
     * Helpers that forward the counter clicks to the instance's private select and deselect calls.
     */
    companion object {
        private fun handlePlusClick(view: ModifierItemView) {
            view.selectModifier()
        }

        private fun handleMinusClick(view: ModifierItemView) {
            view.deselectModifier()
        }
    }

}
