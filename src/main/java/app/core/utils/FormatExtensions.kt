package app.core.utils

import java.util.Locale

/** A sum of money with its decimals, two unless the cost format says otherwise. */
fun Double.formatCost(digits: Int = 2): String = String.format(Locale.getDefault(), "%.${digits}f", this)

fun Int.formatWhole(): String = String.format(Locale.getDefault(), "%d", this)

fun Double.isWhole(): Boolean = this % 1.0 == 0.0

object CostFormatter {
    /** A sum that shows as zero. */
    fun isZero(value: Double): Boolean = Math.abs(value) < 0.005
}
