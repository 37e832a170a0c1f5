package com.norneno.domain.managers

import com.norneno.domain.CartManager

/** The basket's sums. */
class SumManager {
    /** What the basket's lines cost, each with its modifiers; free lines cost nothing. */
    fun getSum(basket: CartManager): Double =
        basket.cartItems.filter { !it.isFreeItem }.sumOf { item ->
            val modifiers = item.chosenParameter.categoryModifiers.orEmpty().flatMap { it.modifiers.orEmpty() }
            (item.chosenParameter.cost + modifiers.sumOf { it.cost * it.count }) * item.count
        }
}
