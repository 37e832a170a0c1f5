package com.norneno.data.dto.cart

/** How an offer lowers a basket line: by an amount, by a percentage, or by making it free. */
enum class CartSpecialOfferType { FIXED, PERCENT, FREE }
