package app.core.ui.animation

import android.animation.ValueAnimator
import com.norneno.data.dto.cart.CartItem
import com.norneno.presentation.base.view.costView.CostTextView

/** Counts a shown cost up or down to its new value. */
object CostAnimator {
    private const val DURATION = 300L

    /** From the cost the view shows to value. */
    fun animate(view: CostTextView, value: Double) {
        val from = (view.getCostTag() as? Number)?.toDouble() ?: value
        ValueAnimator.ofFloat(from.toFloat(), value.toFloat()).apply {
            duration = DURATION
            addUpdateListener { view.setCost(if (animatedFraction == 1f) value else (it.animatedValue as Float).toDouble()) }
            start()
        }
    }

    /** A basket line: from the line cost the view shows to price times the item's count. */
    object PriceFormatter {
        fun animate(view: CostTextView, price: Double, item: CartItem): ValueAnimator? {
            val to = price * item.count
            return ValueAnimator.ofFloat(view.currentCartFullCost.toFloat(), to.toFloat()).apply {
                duration = DURATION
                addUpdateListener {
                    view.setCartItem(price, item.count, if (animatedFraction == 1f) to else (it.animatedValue as Float).toDouble())
                }
                start()
            }
        }
    }
}
