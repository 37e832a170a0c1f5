/*
 * Category and item id lists from JSON, each nullable.
 */
package com.norneno.data.dto.specialOffers

import com.norneno.data.dto.cart.CartItem
import com.norneno.data.dto.foods.CategoryFood
import com.google.gson.annotations.SerializedName

data class Ids(
    @SerializedName("categories")
    val categories: List<Int>?,
    @SerializedName("items")
    val items: List<Int>?
) {
    /**
     * These sit outside the constructor, so equals, copy and toString ignore both; they start
     * null.
     */
    var itemsCart: List<CartItem>? = null
    var categoriesFood: List<CategoryFood>? = null
}
