/*
 * Binds one menu category row. It looks up the row's child views once. On populate or refresh, it
 * recolors the name, the arrow and the container fill from the holder's isExpanded() result and
 * from whether the category is custom. populate stores the custom flag before updateColors reads
 * it, so subclasses that override populate must call super, as @CallSuper requires. The protected
 * getters and bindShadow let subclasses adjust the dividers, spacing, name text and shadow without
 * reaching the private fields.
 */
package com.norneno.presentation.feature.menu.view

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.annotation.ColorInt
import app.core.utils.dimenPx
import app.core.utils.themeColor
import com.NorneNo.KurskMakPizza.R
import com.norneno.data.dto.foods.CategoryFood
import com.norneno.presentation.base.view.ArrowView
import com.norneno.presentation.base.view.holder.ExpandableViewHolder
import com.norneno.presentation.base.view.holder.state.HolderState
import com.norneno.presentation.base.view.shadowRoundedView.ShadowPosition
import com.norneno.presentation.base.view.shadowRoundedView.ShadowRoundedView
import com.norneno.presentation.utils.ThemeColorUtils

abstract class CategoryItemHolder(view: View): ExpandableViewHolder(view) {

    /**
     * Set by populate from food.isCustom and read by getTextColor. refresh reuses the value from
     * the last populate, and before any populate it is false.
     */
    private var isCustomCategory = false
    private val container = itemView.findViewById<ShadowRoundedView>(R.id.category_main_group)
    private val topDivider = itemView.findViewById<View>(R.id.category_top_divider)
    private val bottomDivider = itemView.findViewById<View>(R.id.category_bot_divider)
    private val group = itemView.findViewById<View>(R.id.category_group)
    private val nameView = itemView.findViewById<TextView>(R.id.category_name)
    private val arrow = itemView.findViewById<ArrowView>(R.id.category_arrow)

    private val spacing = view.context.dimenPx(R.dimen.spacing_big)
    private val selectedTextColor = view.context.themeColor(R.attr.colorButtonText)
    @ColorInt
    private val backgroundColor = view.context.themeColor(R.attr.colorBackground)

    init {
        // The group view is handed to the base class through setToggleView. What that view then
        // does is decided there.
        setToggleView(group)
    }

    @CallSuper
    open fun populate(food: CategoryFood, state: HolderState, animate: Boolean = false) {
        isCustomCategory = food.isCustom
        updateColors()
        // Container selection mirrors the expansion state and is set after the colors.
        container.isSelected = isExpanded()
    }

    /**
     * Recolors without new data, so it depends on isCustomCategory from the previous populate.
     */
    override fun refresh() {
        updateColors()
    }

    protected fun bindShadow(position: ShadowPosition) {
        container.setShadowType(position)
    }

    protected fun getBottomDivider(): View = bottomDivider

    protected fun getNameView(): TextView = nameView

    protected fun getSpacing(): Int = spacing

    protected fun getTopDivider(): View = topDivider

    protected fun getContainer(): ShadowRoundedView = container

    private fun updateColors() {
        nameView.setTextColor(if (isExpanded()) selectedTextColor else getTextColor())

        // MULTIPLY multiplies the arrow's own pixels by the chosen color rather than replacing
        // them, so the arrow keeps its shape and alpha.
        arrow.colorFilter = PorterDuffColorFilter(if (isExpanded()) selectedTextColor else getTextColor(), PorterDuff.Mode.MULTIPLY)
        arrow.setRotationArrow(isExpanded())

        // An expanded row pairs a primary-color fill with colorButtonText. A collapsed row uses
        // colorBackground with getTextColor().
        val fillColor = if (isExpanded()) ThemeColorUtils.getPrimaryColor(itemView.context) else backgroundColor
        container.setFillColor(fillColor)
    }

    /**
     * Collapsed text color: custom categories get the theme primary color and all others get
     * colorMainText.
     */
    @ColorInt
    private fun getTextColor(): Int =
            if (isCustomCategory) ThemeColorUtils.getPrimaryColor(itemView.context) else itemView.context.themeColor(R.attr.colorMainText)
}
