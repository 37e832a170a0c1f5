package app.core.utils

import java.util.Locale

/** A sum of money with its decimals, two unless the cost format says otherwise. */
fun Double.formatCost(digits: Int = 2): String = String.format(Locale.getDefault(), "%.${digits}f", this)

fun Int.formatWhole(): String = String.format(Locale.getDefault(), "%d", this)

fun Double.isWhole(): Boolean = this % 1.0 == 0.0

/** A colour as "#RRGGBB", its alpha dropped. */
fun Int.toHex(): String = String.format(Locale.ROOT, "#%06X", this and 0xFFFFFF)

object CostFormatter {
    fun format(value: Double): String = value.formatCost()
    /** A sum that shows as zero. */
    fun isZero(value: Double): Boolean = Math.abs(value) < 0.005
}

/** Bonuses as a whole number when they are one, else with the cost's decimals. */
fun formatBonus(value: Double): String = if (value.isWhole()) value.toInt().formatWhole() else value.formatCost()
