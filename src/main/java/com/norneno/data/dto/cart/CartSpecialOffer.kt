/*
 * Offer discount record for a cart item; clone returns a shallow copy of its four vals.
 */
package com.norneno.data.dto.cart

data class CartSpecialOffer(
    val name: String?,
    val forCount: Int,
    val discountAmount: Double,
    val type: CartSpecialOfferType?
) : Cloneable {
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): CartSpecialOffer {
        return super.clone() as CartSpecialOffer
    }
}
