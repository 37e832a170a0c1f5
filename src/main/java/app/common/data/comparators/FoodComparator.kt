package app.common.data.comparators

import com.norneno.data.dto.foods.Food

/** By index, then by name. */
class FoodComparator : Comparator<Food> {
    override fun compare(first: Food, second: Food): Int =
        compareValuesBy(first, second, { it.index }, { it.name })
}
