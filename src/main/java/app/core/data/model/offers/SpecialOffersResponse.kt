/*
 * Gson's target for the server's list of special offers.
 */
package app.core.data.model.offers

import com.google.gson.annotations.SerializedName
import com.norneno.data.dto.specialOffers.SpecialOffer

class SpecialOffersResponse(@SerializedName("special_offers") val specialOffers: List<SpecialOffer>)
