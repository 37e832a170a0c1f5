package com.norneno.domain.managers

import com.norneno.domain.CartManager

/** The basket's sums. */
class SumManager {
    /** What the basket's lines cost; free lines cost nothing. */
    fun getSum(basket: CartManager): Double =
        basket.cartItems.filter { !it.isFreeItem }.sumOf { it.chosenParameter.cost * it.count }
}
