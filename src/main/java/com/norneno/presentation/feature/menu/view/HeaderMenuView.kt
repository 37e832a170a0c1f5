/*
 * A header strip that shows delivery time, minimum sum, delivery cost and the free-delivery
 * threshold, each in its own group. bind fills the values and sets group visibility from
 * HeaderMenuData. onFinishInflate collects parallel lists of child layouts, groups, icons and
 * texts, which updateColors and applyOrientation iterate. Until then those lists are empty and
 * both methods do nothing to them. The layout direction is recomputed on bind, on attach and on
 * configuration change from the orientation and the count of visible groups. Colors switch between
 * normal and toolbar theme attributes through setIsHeaderView and are reapplied whenever the view
 * becomes visible.
 */
package com.norneno.presentation.feature.menu.view

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.AttrRes
import app.core.ui.feature.menu.entity.HeaderMenuData
import app.core.utils.bindView
import app.core.utils.dpToPx
import app.core.utils.formatCost
import app.core.utils.getString
import app.core.utils.setVisible
import app.core.utils.themeColor
import com.NorneNo.KurskMakPizza.R
import com.norneno.presentation.base.view.base.BaseImageView
import com.norneno.presentation.base.view.base.BaseTextView
import com.norneno.presentation.base.view.costView.CostTextView

class HeaderMenuView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        @AttrRes defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val timeView by bindView<TextView>(R.id.header_menu_avg_time)
    private val timeTextView by bindView<TextView>(R.id.header_menu_avg_time_text)

    private val minSumView by bindView<CostTextView>(R.id.header_menu_min_sum)
    private val deliveryCostView by bindView<CostTextView>(R.id.header_menu_delivery)
    private val freeDeliveryView by bindView<CostTextView>(R.id.header_menu_free_delivery)

    private val timeDeliveryGroup by bindView<LinearLayout>(R.id.header_menu_avg_time_group)
    private val minSumGroup by bindView<LinearLayout>(R.id.header_menu_min_sum_group)
    private val deliveryCostGroup by bindView<LinearLayout>(R.id.header_menu_delivery_group)
    private val freeDeliveryGroup by bindView<LinearLayout>(R.id.header_menu_free_dost_group)

    /**
     * Filled in onFinishInflate in the order time, min sum, delivery, free delivery. This matches
     * the order of the other lists.
     */
    private var childLayouts = emptyList<LinearLayout>()
    private var groupLayouts = emptyList<LinearLayout>()

    private var iconViews = emptyList<BaseImageView>()
    private var valueViews = emptyList<BaseTextView>()
    private var valueTextViews = emptyList<BaseTextView>()

    /**
     * When false, updateColors uses colorIcon and colorMainText. When true, it uses the toolbar
     * icon and text attributes.
     */
    private var headerStyle = false

    /**
     * The top margin given to each child layout in the vertical arrangement.
     */
    private val topMargin = resources.getDimensionPixelOffset(R.dimen.header_main_text_margin)

    private fun updateDeliveryCost(menuData: HeaderMenuData) {
        deliveryCostGroup.setVisible(menuData.showDeliveryCost)
        if (menuData.showDeliveryCost) {
            // A numeric string such as "150" parses to 150.0 and goes through formatCost. Text
            // that does not parse is shown exactly as given.
            menuData.deliveryCost.toDoubleOrNull()?.let {
                deliveryCostView.text = it.formatCost()
            } ?: run {
                deliveryCostView.text = menuData.deliveryCost
            }
        }
    }

    private fun updateFreeDelivery(menuData: HeaderMenuData) {
        freeDeliveryGroup.setVisible(menuData.showFreeDelivery)
        if (menuData.showFreeDelivery) {
            freeDeliveryView.setCost(menuData.freeDeliveryCost)
        }
    }

    private fun updateTime(menuData: HeaderMenuData) {
        timeDeliveryGroup.setVisible(menuData.showTime)
        if (menuData.showTime) {
            // When the group is hidden, the old time text is left in place but not shown.
            timeView.text = menuData.time
        }
        // The caption is set even when the group is hidden. isCookTime picks the cook-time label
        // and anything else picks the average-time label.
        timeTextView.text = getString(when (menuData.isCookTime) {
            true -> R.string.header_menu_cook_time
            else -> R.string.header_menu_average_time
        })
    }

    /**
     * Order matters here. The update methods set group visibility before onOrientationChanged
     * counts the visible groups. minSumGroup's visibility is not touched, so it is counted in
     * whatever state it already has.
     */
    fun bind(menuData: HeaderMenuData) {
        updateTime(menuData)
        minSumView.setCost(menuData.minSum)
        updateDeliveryCost(menuData)
        updateFreeDelivery(menuData)
        onOrientationChanged(context.resources.configuration.orientation)
    }

    /**
     * Applies the arrangement on attach, so it matches the current configuration even if bind has
     * not run yet.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        onOrientationChanged(context.resources.configuration.orientation)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Reads the orientation from newConfig, which carries the changed value.
        onOrientationChanged(newConfig.orientation)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        childLayouts = listOf(
                findViewById(R.id.header_menu_avg_time_group_child),
                findViewById(R.id.header_menu_min_sum_group_child),
                findViewById(R.id.header_menu_delivery_group_child),
                findViewById(R.id.header_menu_free_dost_group_child)
        )

        groupLayouts = listOf(
                timeDeliveryGroup,
                minSumGroup,
                deliveryCostGroup,
                freeDeliveryGroup
        )

        iconViews = listOf(
                findViewById(R.id.header_menu_avg_time_icon),
                findViewById(R.id.header_menu_min_sum_icon),
                findViewById(R.id.header_menu_delivery_icon),
                findViewById(R.id.header_menu_free_delivery_icon)
        )

        valueViews = listOf(
                findViewById(R.id.header_menu_avg_time),
                findViewById(R.id.header_menu_min_sum),
                findViewById(R.id.header_menu_delivery),
                findViewById(R.id.header_menu_free_delivery)
        )

        valueTextViews = listOf(
                findViewById(R.id.header_menu_avg_time_text),
                findViewById(R.id.header_menu_min_sum_text),
                findViewById(R.id.header_menu_delivery_text),
                findViewById(R.id.header_menu_free_delivery_text)
        )
    }

    /**
     * changedView may be this view or an ancestor. Colors are reapplied only when the view becomes
     * VISIBLE, so a headerStyle change made while hidden shows up once the view appears.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        if (visibility == View.VISIBLE) {
            updateColors()
        }
    }

    /**
     * The flag is stored even if the view lists are still empty. In that case updateColors has
     * nothing to color until a later call.
     */
    fun setIsHeaderView(isHeaderView: Boolean) {
        this.headerStyle = isHeaderView
        updateColors()
    }

    /**
     * Every icon gets one color, and every value and caption text gets one color, both chosen by
     * headerStyle.
     */
    private fun updateColors() {
        val iconColor = when {
            headerStyle.not() -> context.themeColor(R.attr.colorIcon)
            else -> context.themeColor(R.attr.colorToolbarMenuIcon)
        }
        iconViews.forEach { it.setImageColor(iconColor) }

        val textColor = when {
            headerStyle.not() -> context.themeColor(R.attr.colorMainText)
            else -> context.themeColor(R.attr.colorToolbarText)
        }
        valueViews.forEach { it.setTextColor(textColor) }
        valueTextViews.forEach { it.setTextColor(textColor) }
    }

    /**
     * Any value other than landscape picks VERTICAL, including portrait, undefined and null.
     */
    private fun onOrientationChanged(orientation: Int?) {
        when (orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> applyOrientation(HORIZONTAL)
            else -> applyOrientation(VERTICAL)
        }
    }

    private fun applyOrientation(orientation: Int) {
        // Only GONE groups are excluded, so INVISIBLE groups still count toward the total.
        val visibleGroups = groupLayouts.filter { it.visibility != View.GONE }

        // With two or fewer visible groups the layout always stays horizontal
        val finalOrientation = if (visibleGroups.size > 2) orientation else HORIZONTAL

        // For example, landscape with three visible groups gives HORIZONTAL, portrait with four
        // gives VERTICAL, and portrait with two gives HORIZONTAL.
        when (finalOrientation) {
            // Vertical: each child is centered and pushed down by topMargin. This is applied only
            // when the layout params carry margins.
            VERTICAL -> for (group in childLayouts) {
                group.gravity = Gravity.CENTER
                (group.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin = topMargin
            }
            // Horizontal: each child is start-aligned and pulled up by a negative 2dp margin.
            HORIZONTAL -> for (group in childLayouts) {
                group.gravity = Gravity.START
                (group.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin = -context.dpToPx(2)
            }
        }

        // All four groups get the direction, hidden ones included. A group shown later keeps this
        // direction until the next recompute.
        timeDeliveryGroup.orientation = finalOrientation
        minSumGroup.orientation = finalOrientation
        deliveryCostGroup.orientation = finalOrientation
        freeDeliveryGroup.orientation = finalOrientation
    }
}
