package app.core.data.model.offers

import com.google.gson.annotations.SerializedName
import com.norneno.data.dto.specialOffers.SpecialOffer

/** The special offer a promo code opens. */
class PromoOfferResponse(@SerializedName("special_offer") val specialOffer: SpecialOffer)
