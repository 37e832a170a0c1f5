package com.norneno.domain.helpers

import app.core.utils.formatCost
import com.norneno.data.dto.DiscountType
import com.norneno.data.dto.history.HistorySpecialOffer

object OfferFormatter {

    /** The offer's name and what it took off the line, e.g. "Lunch: -10%"; null for an offer without a name. */
    fun format(offer: HistorySpecialOffer): String? {
        val name = offer.name ?: return null
        val amount = offer.amount ?: return name
        return if (offer.discountType == DiscountType.PERCENT) "$name: -${amount.formatCost(0)}%" else "$name: -${amount.formatCost()}"
    }
}
