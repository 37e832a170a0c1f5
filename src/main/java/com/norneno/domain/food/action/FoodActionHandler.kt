package com.norneno.domain.food.action

/** What the food cards ask of the screen that shows them. */
interface FoodActionHandler {
    /** Whether the food with this id is one of the user's favourites. */
    fun isFavorite(id: Int): Boolean
}
