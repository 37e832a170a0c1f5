/*
 * A basket button that hides itself when the cart is empty and otherwise shows a text prefix with
 * the product count, followed by the formatted sum. bind builds the prefix and passes the cart sum
 * with this view to PriceFormatter.setCost. The CostHolder overrides send whole amounts to the Int
 * overload, then write prefix plus cost into the inner PrimaryButtonView. The cost tag and click
 * listener are also kept on that inner button, not on this layout.
 */
package com.norneno.presentation.feature.menu.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.annotation.AttrRes
import com.NorneNo.KurskMakPizza.R
import com.norneno.domain.CartManager
import com.norneno.domain.managers.SumManager
import com.norneno.presentation.base.view.PrimaryButtonView
import com.norneno.presentation.base.view.costView.CostHolder
import app.core.utils.ResourceUtils
import app.core.utils.bindView
import app.core.utils.formatCost
import app.core.utils.formatWhole
import app.core.utils.isWhole
import app.core.utils.setVisible
import app.core.ui.common.cost.PriceFormatter

class BasketButtonView
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, @AttrRes defStyle: Int = 0)
  : LinearLayout(context, attrs, defStyle), CostHolder {

  private var textPrefix: String? = null

  private val buttonLazy = bindView<PrimaryButtonView>(R.id.custom_menu_basket_button)

  var visibleListener: ((Boolean) -> Unit)? = null

  private val button: PrimaryButtonView
    get() = buttonLazy.value

  init {
    inflate(context, R.layout.custom_basket_menu_button, this)
  }

  @SuppressLint("SetTextI18n")
  private fun setText(text: String) {
    // Text is written only once bind or setPrefixAndCost has set a prefix, so earlier setCost
    // calls leave the button text unchanged.
    textPrefix?.let {
      button.text = "$it$text"
    }
  }

  fun bind(cart: CartManager, sumManager: SumManager?) {
    val cartEmpty = cart.isCartEmpty
    setVisible(!cartEmpty)
    // The listener gets true when the cart has items, matching the visibility set just above.
    visibleListener?.invoke(cartEmpty.not())
    // Without a SumManager only visibility changes, and the prefix and text keep their previous
    // values.
    if (sumManager != null) {
      val count = cart.totalCount
        val productCount = ResourceUtils.getPlural(R.string.plurals_product_count_few, count, count)
        // The trailing space separates the prefix from the cost that setText appends.
        textPrefix = String.format(context.resources.getString(R.string.menu_in_basket), productCount) + " "
        PriceFormatter.setCost(this, sumManager.getSum(cart))
    }
  }

  override fun getCostTag(): Any? {
    // The tag lives on the inner button, so getCostTag and setCostTag share that one slot.
    return button.tag
  }

  override fun setCost(cost: Double) {
    super<CostHolder>.setCost(cost)
    // Whole amounts go through the Int overload, so 350.0 is shown with formatWhole as "350"
    // rather than through formatCost.
    if (cost.isWhole()) {
      setCost(cost.toInt())
    } else {
      setText(cost.formatCost())
    }
  }

  override fun setCost(cost: Int) {
    super<CostHolder>.setCost(cost)
    setText(cost.formatWhole())
  }

  override fun setCostTag(tag: Any?) {
    button.tag = tag
  }

  override fun setOnClickListener(listener: OnClickListener?) {
    button.setOnClickListener(listener)
  }

  fun setPrefixAndCost(prefix: String, cost: Double) {
    // This replaces any prefix that bind built, and the space keeps prefix and cost apart.
    textPrefix = "$prefix "
    PriceFormatter.setCost(this, cost)
  }
}
