package com.norneno.domain.managers

import app.core.data.model.offers.SpecialOffersResponse
import app.core.data.storage.AuthSettings
import com.norneno.data.dto.cart.CartSpecialOffer
import com.norneno.data.dto.cart.CartSpecialOfferType
import com.norneno.data.dto.specialOffers.OfferDeliveryMethod
import com.norneno.data.dto.specialOffers.SpecialOffer
import com.norneno.domain.CartManager
import app.core.utils.formatCost
import java.util.Calendar

/** Checks offers against the basket: whether one applies now, and how many free items it gives. */
class OfferValidator(private val cartManager: CartManager) {
    private val offersHolder = OffersHolder()

    /** The special offers the server gave last. */
    fun getOffersHolder(): OffersHolder = offersHolder

    /**
     * An offer is unavailable outside its dates and weekdays, for guests when it is for
     * authorised users only, for the other order type, and when the basket's sum is outside its
     * bounds.
     */
    fun isUnavailable(offer: SpecialOffer): Boolean {
        val now = System.currentTimeMillis()
        val weekday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK).let { if (it == Calendar.SUNDAY) 7 else it - 1 }
        val orderType = if (cartManager.isReady()) OfferDeliveryMethod.PICKUP else OfferDeliveryMethod.DELIVERY
        val sum = cartManager.cartItems.filter { !it.isFreeItem }.sumOf { it.chosenParameter.cost * it.count }
        return (offer.dateAvailable?.time ?: 0) > now
                || (offer.dateExpiration?.time ?: Long.MAX_VALUE) < now
                || offer.authorizedUsersEnabled && !AuthSettings.isAuthorized()
                || !offer.daysOfWeek.isNullOrEmpty() && weekday.toString() !in offer.daysOfWeek
                || offer.deliveryMethod != OfferDeliveryMethod.ALL && offer.deliveryMethod != orderType
                || sum < (offer.fromSum ?: 0.0)
                || sum > (offer.toSum ?: Double.MAX_VALUE)
    }

    /**
     * A free item to choose gives item_count items. The "if buy items" offers give one item for
     * each item_count of the items or categories in their conditions that the basket holds. An
     * offer for one use only gives one at most.
     */
    fun getMaxFreeCount(offer: SpecialOffer): Int {
        val itemCount = offer.itemCount.coerceAtLeast(1)
        val count = if (offer.isTypeSumForConditions) {
            val conditions = offer.ids?.condition
            cartManager.cartItems
                .filter { !it.isFreeItem }
                .filter { conditions?.items?.contains(it.parameterId) == true || conditions?.categories?.contains(it.categoryId) == true }
                .sumOf { it.count } / itemCount
        } else {
            itemCount
        }
        return if (offer.useOnlyOneTime) count.coerceAtMost(1) else count
    }

    class OffersHolder {
        private var current: SpecialOffersResponse? = null

        fun getCurrent(): SpecialOffersResponse? = current

        fun setCurrent(response: SpecialOffersResponse?) {
            current = response
        }
    }

    /** The text of an offer on a basket line: its name and what it takes off, or that it makes the line free. */
    object OfferFormatter {
        fun format(offer: CartSpecialOffer): String? {
            val name = offer.name ?: return null
            return when (offer.type) {
                CartSpecialOfferType.PERCENT -> "$name: -${offer.discountAmount.formatCost(0)}%"
                CartSpecialOfferType.FIXED -> "$name: -${offer.discountAmount.formatCost()}"
                CartSpecialOfferType.FREE -> name
                null -> null
            }
        }
    }
}
