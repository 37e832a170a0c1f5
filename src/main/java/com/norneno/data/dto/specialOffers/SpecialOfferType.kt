/*
 * Maps each special-offer type string from JSON to an enum constant that also carries a string
 * resource for its info message. The thirteen constants pair a reward (free item to choose, fixed
 * discount, percent discount) with a scope such as the whole order, listed items, items from
 * categories or the next item. Gson picks the constant through the @SerializedName on each entry
 * and gives null for an unknown string.
 */
package com.norneno.data.dto.specialOffers

import androidx.annotation.StringRes

import com.NorneNo.KurskMakPizza.R
import com.google.gson.annotations.SerializedName

/**
 * messageRes is an Android string resource id, so it has to be resolved through a Context or
 * Resources before it is shown as text.
 */
enum class SpecialOfferType(@StringRes val messageRes: Int) {
    @SerializedName("free_item_to_choose")
    FREE_ITEM_TO_CHOOSE(R.string.info_special_offer_free_item),
    @SerializedName("free_item_to_choose_if_buy_items")
    FREE_ITEM_TO_CHOOSE_IF_BUY_ITEMS(R.string.info_special_offer_free_item_if_buy_items),
    @SerializedName("free_item_to_choose_if_buy_items_from_categories")
    FREE_ITEM_TO_CHOOSE_IF_BUY_ITEMS_FROM_CATEGORIES(R.string.info_special_offer_free_item_if_buy_items_from_categories),
    /**
     * Fixed and percent discounts each come in the same five scopes, so the two groups pair up
     * name by name.
     */
    @SerializedName("fixed_discount_on_all_order")
    FIXED_DISCOUNT_ON_ALL_ORDER(R.string.info_special_offer_fixed_discount_all_order),
    @SerializedName("fixed_discount_on_items_from_categories")
    FIXED_DISCOUNT_ON_ITEMS_FROM_CATEGORIES(R.string.info_special_offer_fixed_discount_on_items_from_categories),
    @SerializedName("fixed_discount_on_items")
    FIXED_DISCOUNT_ON_ITEMS(R.string.info_special_offer_fixed_discount_on_items),
    @SerializedName("fixed_discount_on_next_item")
    FIXED_DISCOUNT_ON_NEXT_ITEM(R.string.info_special_offer_fixed_discount_on_next_item),
    @SerializedName("fixed_discount_on_next_item_from_categories")
    FIXED_DISCOUNT_ON_NEXT_ITEM_FROM_CATEGORIES(R.string.info_special_offer_fixed_discount_on_next_item_from_categories),
    @SerializedName("percent_discount_on_all_order")
    PERCENT_DISCOUNT_ON_ALL_ORDER(R.string.info_special_offer_percent_discount_all_order),
    @SerializedName("percent_discount_on_items_from_categories")
    PERCENT_DISCOUNT_ON_ITEMS_FROM_CATEGORIES(R.string.info_special_offer_percent_discount_on_items_from_categories),
    @SerializedName("percent_discount_on_items")
    PERCENT_DISCOUNT_ON_ITEMS(R.string.info_special_offer_percent_discount_on_items),
    @SerializedName("percent_discount_on_next_item")
    PERCENT_DISCOUNT_ON_NEXT_ITEM(R.string.info_special_offer_percent_discount_on_next_item),
    @SerializedName("percent_discount_on_next_item_from_categories")
    PERCENT_DISCOUNT_ON_NEXT_ITEM_FROM_CATEGORIES(R.string.info_special_offer_percent_discount_on_next_item_from_categories)
}
