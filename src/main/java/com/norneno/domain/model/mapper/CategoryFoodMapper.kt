package com.norneno.domain.model.mapper

import com.norneno.data.dto.foods.CategoryFood
import com.norneno.data.dto.foods.Food

/** The foods of a menu tree as one list. */
object CategoryFoodMapper {
    /**
     * Foods in tree order, each category's own foods before its subcategories'. A food in several
     * categories (its own, recommended, favourites...) is listed once.
     */
    fun map(categories: List<CategoryFood>): List<Food> =
        categories.flatMap { it.foods.orEmpty() + map(it.subCategories.orEmpty()) }.distinctBy { it.id }
}
