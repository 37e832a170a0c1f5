/*
 * A sale entry that can also be built from a SpecialOffer.
 */
package com.norneno.data.dto.sale

import com.norneno.data.dto.specialOffers.SpecialOffer
import java.io.Serializable

data class Sale(
        val id: String?,
        val name: String?,
        var imageUrl: String?,
        val description: String?
) : Serializable {
    /**
     * Declared in the body, so equals, hashCode and copy ignore it.
     */
    var isShowDetail = false

    /**
     * A null name or description becomes an empty string.
     */
    constructor(specialOffer: SpecialOffer) : this(
            id = specialOffer.id,
            name = specialOffer.name ?: "",
            imageUrl = specialOffer.image,
            description = specialOffer.description ?: ""
    )
}
