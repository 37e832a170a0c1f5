package com.norneno.domain.managers

import com.norneno.data.dto.specialOffers.SpecialOfferType
import com.norneno.domain.CartManager

/** The discount of the basket's offers that lower the whole order. */
class DiscountManager {
    /**
     * A percentage of the sum of the lines discounts apply to, or a fixed amount, for each such offer that
     * is on for this basket, at most that sum.
     */
    fun getDiscount(basket: CartManager, sumManager: SumManager): Double {
        val sum = sumManager.getSum(basket) { it.cartSettings.discount }
        val validator = OfferValidator(basket)
        return basket.allOffers
            .filter { it.isDiscount && (it.type == SpecialOfferType.PERCENT_DISCOUNT_ON_ALL_ORDER || it.type == SpecialOfferType.FIXED_DISCOUNT_ON_ALL_ORDER) }
            .filter { !validator.isUnavailable(it) }
            .sumOf { if (it.isPercentDiscountType) sum * it.discount!! / 100 else it.discount!! }
            .coerceAtMost(sum)
    }
}
