/*
 * Renders one left menu row with a title, an icon and an optional counter badge. onFinishInflate
 * gives the counter a primary-colored background once. bind then fills the row from a LeftMenuItem
 * and the current theme settings, and only basket items show the counter, through bindCount.
 */
package com.norneno.presentation.feature.main.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.AttrRes
import app.core.data.storage.AppState
import app.core.utils.formatCost
import app.core.utils.formatWhole
import app.core.utils.bindView
import app.core.utils.hide
import app.core.utils.invisible
import app.core.utils.isWhole
import app.core.utils.setTextStyle
import app.core.utils.setVisible
import app.core.utils.show
import app.core.utils.themeColor
import com.NorneNo.KurskMakPizza.R
import com.norneno.data.dto.leftmenu.LeftMenuBasketItem
import com.norneno.data.dto.leftmenu.LeftMenuItem
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.presentation.base.view.base.BaseImageView
import com.norneno.presentation.utils.DrawableFactory
import com.norneno.presentation.utils.ThemeColorUtils
import kotlin.jvm.JvmOverloads

class LeftMenuItemView @JvmOverloads constructor( context: Context, attrs: AttributeSet? = null, @AttrRes defStyle: Int = 0)
  : LinearLayout(context, attrs, defStyle) {

  private val titleTextView by bindView<TextView>(R.id.left_menu_item_title)
  private val iconImageView by bindView<BaseImageView>(R.id.left_menu_item_icon)
  private val countTextView by bindView<TextView>(R.id.left_menu_item_count)

  override fun onFinishInflate() {
    super.onFinishInflate()
    countTextView.background = DrawableFactory.stateBackgroundColor(context, ThemeColorUtils.getPrimaryColor(context))
  }

  fun bind(item: LeftMenuItem) {
    val themeSettings = AppState.themeSettings()
    // Developer settings rows keep their space but show nothing. They return before the counter is
    // touched, so its visibility stays as it was.
    if (item.type == MenuTypeItem.DEVELOPER_SETTINGS) {
      titleTextView.invisible()
      iconImageView.invisible()
      return
    }

    titleTextView.text = item.title
    titleTextView.show()

    if (item.bold) {
      titleTextView.setTextStyle(R.style.LeftMenuTextBold)
    } else if (!item.bold) {
      titleTextView.setTextStyle(R.style.LeftMenuText)
    }

    val textColor = themeSettings?.colorScheme?.sideMenuTextColor
    // With no scheme color set, the title and icon keep their existing colors.
    if (textColor != null) {
      val color = try {
        // The stored value has no leading hash, so one is added here. A malformed value makes
        // parseColor throw, and the color falls back to the theme's main text color.
        Color.parseColor("#$textColor")
      } catch (e: Exception) {
        context.themeColor(R.attr.colorMainText)
      }
      titleTextView.setTextColor(color)
      iconImageView.setImageColor(color)
    }

    iconImageView.setImageResource(item.iconResId)
    iconImageView.show()

    if (item is LeftMenuBasketItem) {
      bindCount(item)
    } else {
      countTextView.hide()
    }
  }

  private fun bindCount(item: LeftMenuBasketItem) {
    val count = item.cost
    // A zero or negative cost hides the badge, but its text is still set.
    val visible = count > 0
    countTextView.setVisible(visible)

    // A value of -1 marks a fractional cost. For example, 2.5 is formatted as a cost, while 3.0,
    // if isWhole accepts it, is formatted as the whole number 3.
    val whole = if (count.isWhole()) count.toInt() else -1

    countTextView.text = if (whole == -1) count.formatCost() else whole.formatWhole()
  }
}
