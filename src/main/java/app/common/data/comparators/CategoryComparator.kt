package app.common.data.comparators

import com.norneno.data.dto.foods.CategoryFood

/** By index, so the special categories (negative indexes) come first. */
class CategoryComparator : Comparator<CategoryFood> {
    override fun compare(first: CategoryFood, second: CategoryFood): Int = first.index.compareTo(second.index)
}
