package com.norneno.domain.requests

import app.core.data.model.offers.PromoOfferResponse
import app.core.data.model.order.OrderResponse

/** The special offer of a promo code, or the server's refusal. */
class PromoCodeRequest(code: String) : BaseRequest<PromoOfferResponse>("GET", "special_offers/promo", PromoOfferResponse::class.java) {
    override val query: Map<String, String> = mapOf("promo_code" to code)
}

/** Places the logged-in client's order: the basket's lines with the choices made for it. */
class OrderRequest(override val body: Map<String, Any?>) : BaseRequest<OrderResponse>("POST", "orders", OrderResponse::class.java)
