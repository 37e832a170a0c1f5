package com.norneno.domain.managers

import app.core.data.storage.AppState
import app.core.data.storage.AuthSettings
import com.norneno.data.dto.cart.CartItem
import com.norneno.data.dto.delivery.DeliveryInfo
import com.norneno.domain.CartManager

/** The basket's sums. */
class SumManager {
    /** The delivery terms of the district, once loaded; without them delivery costs nothing. */
    var delivery: DeliveryInfo? = null

    /** The logged-in client's bonus balance. */
    var bonusBalance: Double = 0.0

    /** What the basket's lines (those that count, if given) cost; free lines cost nothing. */
    fun getSum(basket: CartManager, counts: (CartItem) -> Boolean = { true }): Double =
        basket.cartItems.filter { !it.isFreeItem && counts(it) }.sumOf { calculateItemSum(it, true) }

    /** One item of the line with its modifiers, or the whole line with withCount. */
    fun calculateItemSum(item: CartItem, withCount: Boolean): Double {
        val modifiers = item.chosenParameter.categoryModifiers?.flatMap { it.modifiers ?: emptyList() } ?: emptyList()
        val itemSum = item.chosenParameter.cost + modifiers.sumOf { it.cost * it.count }
        return if (withCount) itemSum * item.count else itemSum
    }

    /** What bonuses can pay: the client's balance, up to the cost of the lines bonuses may pay for. */
    fun getBonusToPay(basket: CartManager): Double {
        if (!AuthSettings.isAuthorized() || !AppState.isBonusesEnabled()) return 0.0
        return minOf(bonusBalance, getSum(basket) { it.bonuses?.withdraw != false })
    }

    /** The bonuses the order earns, less the share of it that bonuses pay. */
    fun getBonusesReturnFromOrder(basket: CartManager, bonusesUsed: Double): Double {
        val sum = getSum(basket)
        if (sum <= 0) return 0.0
        val accrual = basket.cartItems.filter { !it.isFreeItem && it.bonuses?.accrual != false }.sumOf { it.chosenParameter.bonuses * it.count }
        return (accrual * (1 - bonusesUsed / sum)).coerceAtLeast(0.0)
    }

    /**
     * Delivery costs nothing for pickup, when the district delivers free, or from the free-delivery sum on,
     * which only the lines that count towards free delivery make up.
     */
    fun getDelivery(basket: CartManager, bonusesUsed: Double): Double {
        val delivery = delivery ?: return 0.0
        val paid = getSum(basket) { it.cartSettings.freeDelivery } - DiscountManager().getDiscount(basket, this) - bonusesUsed
        return if (basket.isReady() || !delivery.isNotFreeDelivery || paid >= delivery.minSumFreeDelivery) 0.0 else delivery.deliveryCost
    }

    /** What the order costs: the sum less the discount, plus delivery, less the bonuses used. */
    fun getTotal(basket: CartManager, bonusesUsed: Double): Double =
        getSum(basket) - DiscountManager().getDiscount(basket, this) + getDelivery(basket, bonusesUsed) - bonusesUsed
}
