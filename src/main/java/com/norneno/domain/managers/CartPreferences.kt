/*
 * Writes two basket flags to the preferences file cart_preferences.
 */
package com.norneno.domain.managers

import app.core.data.storage.Preferences

/** Basket choices kept between screens. */
object CartPreferences : Preferences("cart_preferences") {
    private const val COMMENT_CHANGED = "comment_changed"
    private const val ONLY_PROMO_OFFERS = "only_promo_offers"

    /**
     * apply() stores the value in memory at once and writes it to disk in the background.
     */
    fun setCommentChanged(changed: Boolean) = prefs.edit().putBoolean(COMMENT_CHANGED, changed).apply()

    fun setOnlyPromoOffers(only: Boolean) = prefs.edit().putBoolean(ONLY_PROMO_OFFERS, only).apply()
}
