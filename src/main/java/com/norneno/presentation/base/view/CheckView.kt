/*
 * Shows a checkbox icon whose tint follows the view's selected state: the default theme color when
 * selected and the empty-icon theme color otherwise.
 */
package com.norneno.presentation.base.view

import android.content.Context
import android.util.AttributeSet
import com.NorneNo.KurskMakPizza.R
import com.norneno.presentation.base.view.base.BaseImageView
import app.core.utils.themeColor

class CheckView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseImageView(context, attrs, defStyleAttr) {

    /**
     * Both colors are resolved from the theme on first use and cached afterwards.
     */
    private val primaryColor: Int by lazy { context.themeColor() }
    private val greyColor: Int by lazy { context.themeColor(R.attr.colorEmptyIconMain) }

    init {
        setImageResource(R.drawable.ic_checkbox)
        // Assigning the current value runs the overridden setSelected, so the first tint matches
        // the starting state.
        isSelected = isSelected
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        // Every selection change re-tints the icon, including changes made by the framework
        // through isSelected.
        when {
            selected -> imageColor = primaryColor
            !selected -> imageColor = greyColor
        }
    }
}
