/*
 * Tests for MenuBuilder.buildMenu, which turns the server's flat foods and categories, plus
 * optional favourite ids, into the category tree the menu shows. The cases cover the special
 * Popular and Recommended categories at the top, subcategories nested under their roots,
 * unpublished foods left out, a Favourites category that appears only for a non-empty id list, and
 * roots without foods dropped with the rest sorted. The first two tests read the backend's menu
 * through send. The last one builds its own small lists.
 */
package com.norneno

import com.norneno.data.dto.foods.CategoryFood
import com.norneno.data.dto.foods.Food
import com.norneno.domain.menu.MenuBuilder
import com.norneno.domain.requests.MenuRequest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MenuTest {

    /**
     * Null-tolerant, so a missing list compares equal to an empty one instead of throwing.
     */
    private fun names(categories: List<CategoryFood>?) = categories.orEmpty().map { it.name }
    /**
     * A null category, or a category without foods, gives an empty list of names.
     */
    private fun foods(category: CategoryFood?) = category?.foods.orEmpty().map { it.name }

    @Test
    fun theServersMenuBecomesATreeWithTheSpecialCategories() {
        val menu = send(MenuRequest()).getOrThrow()
        // Passing null for the favourite ids builds the tree without a Favourites category.
        val tree = MenuBuilder().buildMenu(menu.foods, menu.categories, null).categories
        assertEquals(listOf("Popular", "Recommended", "Pizza", "Drinks"), names(tree))
        assertEquals(listOf("Margherita", "Pepperoni"), foods(tree[0]))
        // A dish can appear under a special category and under its own category at the same time.
        assertEquals(listOf("Margherita"), foods(tree[1]))
        assertEquals(listOf("Classic pizza", "Spicy pizza"), names(tree[2].subCategories))
        // The dishes sit in the subcategory, one level below Pizza.
        assertEquals(listOf("Margherita", "Pepperoni"), foods(tree[2].subCategories!![0]))
        assertEquals("unpublished foods stay out", listOf("Lemonade"), foods(tree[3]))
    }

    @Test
    fun favouritesComeAndGoWithTheFavouriteIds() {
        val menu = send(MenuRequest()).getOrThrow()
        val categories = menu.categories
        // 201 is Lemonade's id, so Favourites holds just Lemonade.
        val withFavourites = MenuBuilder().buildMenu(menu.foods, categories, listOf(201)).categories
        assertEquals("Favourites", withFavourites[0].name)
        assertEquals(listOf("Lemonade"), foods(withFavourites[0]))
        // An empty id list behaves like null and adds no Favourites category.
        val without = MenuBuilder().buildMenu(menu.foods, categories, emptyList()).categories
        assertEquals(listOf("Popular", "Recommended", "Pizza", "Drinks"), names(without))
    }

    @Test
    fun aMenuWithoutSubcategoriesIsItsNonEmptyRootsSorted() {
        // Tea is given no index. Coffee's index of -1 puts it first in the expected order.
        val foods = listOf(Food(id = 1, name = "Tea", categoryId = 20), Food(id = 2, name = "Coffee", categoryId = 20, index = -1))
        // The list is mutable and out of index order. Hot drinks (index 1) must come first, and
        // Empty (index 2) has no foods.
        val categories = mutableListOf(CategoryFood(id = 21, index = 2, name = "Empty"), CategoryFood(id = 20, index = 1, name = "Hot drinks"))
        val tree = MenuBuilder().buildMenu(foods, categories, null).categories
        // Empty is dropped because no food points at it.
        assertEquals(listOf("Hot drinks"), names(tree))
        assertEquals(listOf("Coffee", "Tea"), foods(tree[0]))
    }
}
