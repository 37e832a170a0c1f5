package app.core.ui.common.cost

import android.animation.ValueAnimator
import com.norneno.presentation.base.view.costView.CostHolder
import java.util.WeakHashMap

/** Shows a new price by counting up or down to it from the one shown. */
object PriceFormatter {
    private val animators = WeakHashMap<CostHolder, ValueAnimator>()

    /** Animates holder from the cost it holds to cost; a holder without one gets cost at once. */
    fun setCost(holder: CostHolder, cost: Double) {
        animators.remove(holder)?.cancel()
        val from = (holder.getCostTag() as? Number)?.toDouble()
        if (from == null || from == cost) {
            holder.setCost(cost)
            return
        }
        animators[holder] = ValueAnimator.ofFloat(from.toFloat(), cost.toFloat()).apply {
            duration = 300L
            addUpdateListener {
                // The last frame sets the exact cost, not the float the animator ends on.
                holder.setCost(if (it.animatedFraction == 1f) cost else Math.round(it.animatedValue as Float).toDouble())
            }
            start()
        }
    }
}
