package com.norneno.domain.menu

import android.util.SparseArray
import androidx.core.util.set
import app.common.data.comparators.CategoryComparator
import app.common.data.comparators.FoodComparator
import androidx.core.util.isEmpty
import app.core.utils.CollectionUtils
import app.core.utils.ResourceUtils
import app.core.utils.filterByKeys
import com.NorneNo.KurskMakPizza.R
import com.norneno.data.dto.foods.CategoryFood
import com.norneno.data.dto.foods.Food
import com.norneno.data.dto.foods.MenuFood
import java.util.Collections
import java.util.ConcurrentModificationException

/**
 * Turns flat foods and categories into a MenuFood tree. It changes the given categories list and
 * the CategoryFood objects in it, so callers should not reuse them afterwards.
 */
class MenuBuilder {

    private val categoryComparator = CategoryComparator()
    private val foodComparator = FoodComparator()

    /**
     * List<Food>
     *      |
     *      v
     * List<CategoryFood> <- menuCategories
     */
    fun buildMenu(menuFoods: List<Food>, menuCategories: MutableList<CategoryFood>, favoritesIds: List<Int>?): MenuFood {
        // добавляем категорию "рекомендуемые"
        addSpecialCategories(menuCategories, favoritesIds)

        // Получаем подборки блюд на каждую конкретную категорию.
        // Таким образом разгруппируем блюда из одного поля (по id категории).
        // После этого в каждой моделе категории будут проинициализированы блюда.
        val foodsByCategoryIds = groupFoodsByCategory(menuFoods, favoritesIds)
        // Order matters here. Special categories are added first so their ids pick up the grouped
        // foods. Foods are attached before the tree is built because the tree steps treat
        // categories with no foods as empty.
        attachFoodsToCategories(menuCategories, foodsByCategoryIds)

        // строим дерево категорий с блюдами.
        val categoryRoots = buildCategoryTree(menuCategories)

        // возвращаем дерево категорий
        return categoryRoots
    }

    /**
     * Добавляет специальные категории такие как: рекомендуемые, популярные и избранные
     */
    private fun addSpecialCategories(categories: MutableList<CategoryFood>, favIds: List<Int>?) {
        // recommended section
        val categoryRecommendedName = ResourceUtils.getString(R.string.menu_category_recommended)
        // Special categories are matched by their localized name, not by id. A category already
        // named this way stops the built-in one from being added.
        if (categories.find { it.name == categoryRecommendedName } == null) {
            categories.add(CategoryFood(CATEGORY_ID_RECOMMENDED, -1, 0, categoryRecommendedName, null, null, true, true))
        }

        // popular section
        val categoryPopularName = ResourceUtils.getString(R.string.menu_category_popular)
        if (categories.find { it.name == categoryPopularName } == null) {
            categories.add(CategoryFood(CATEGORY_ID_POPULAR, -2, 0, categoryPopularName, null, null, true, true))
        }

        // favourite section
        val categoryFavoritesName = ResourceUtils.getString(R.string.menu_category_favorites)
        val categoryFavorites = categories.find { it.name == categoryFavoritesName }
        // Favorites is added only for a non-empty favIds. A null or empty favIds removes an
        // existing favorites category. A non-empty favIds with an existing favorites category
        // leaves it as it is.
        if (categoryFavorites == null && favIds != null && favIds.isNotEmpty()) {
            categories.add(CategoryFood(CATEGORY_ID_FAVORITES, -3, 0, categoryFavoritesName, null, null, true, true))
        } else if ((favIds == null || favIds.isEmpty()) && categoryFavorites != null) {
            categories.remove(categoryFavorites)
        }
    }

    /**
     * List<Food>
     *      |
     *      v
     * SparseArray<List<Food>> <- key = Category TO_ID
     */
    private fun groupFoodsByCategory(foods: List<Food>, favIds: List<Int>?): SparseArray<MutableList<Food>> {
        // Keyed by category id. One Food instance can sit in several lists: its own category plus
        // recommended, popular and favorites.
        val sparseFoods = SparseArray<MutableList<Food>>()
        foods.forEach { food ->
            if (food.published) {
                // Fill food by CATEGORY developer's ID
                val categoryId = food.categoryId
                // Gets the list for this key, creating it on first use, then appends the food.
                sparseFoods[categoryId] = (sparseFoods[categoryId] ?: mutableListOf()).apply { add(food) }

                // fill food into "recommend" category
                if (food.recommend) {
                    sparseFoods[CATEGORY_ID_RECOMMENDED] = (sparseFoods[CATEGORY_ID_RECOMMENDED] ?: mutableListOf()).apply { add(food) }
                }

                // fill food into "popular" category
                if (food.popularOrder > 0) {
                    sparseFoods[CATEGORY_ID_POPULAR] = (sparseFoods[CATEGORY_ID_POPULAR] ?: mutableListOf()).apply { add(food) }
                }

                // fill food into "favorites" category
                if (favIds?.contains(food.id) == true) {
                    sparseFoods[CATEGORY_ID_FAVORITES] = (sparseFoods[CATEGORY_ID_FAVORITES] ?: mutableListOf()).apply { add(food) }
                }
            }
        }
        return sparseFoods
    }

    /**
     * Присоединяет к каждой категории контентной части (блюда) по его id категории.
     * Таким образом в каждой модели категории будут проинициализированы блюда.
     */
    private fun attachFoodsToCategories(categories: List<CategoryFood>, foodsByCategoryId: SparseArray<MutableList<Food>>) {
        // Unpublished categories, and categories with no or an empty food list, keep whatever
        // foods they already held.
        categories.forEach { category ->
            if (category.published) {
                foodsByCategoryId[category.id]?.let { foods ->
                    if (foods.isNotEmpty()) {
                        // Sorts in place. The category then holds this same list, not a copy.
                        sortFoods(foods)
                        category.foods = foods
                    }
                }
            }
        }
    }

    /**
     * Сортирует список категорий.
     */
    private fun sortCategories(categories: MutableList<CategoryFood>?) {
        categories?.let {
            // Collections.sort is stable and works in place; a null list is skipped.
            Collections.sort(it, categoryComparator)
        }
    }

    /**
     * List<CategoryFood> |
     *                    v
     * SparseArray<CategoryFood> <- только элементы без родителя
     */
    private fun indexRootCategories(categories: List<CategoryFood>): SparseArray<CategoryFood> {
        // Only published categories without a parent become roots, keyed by id.
        val rootsIndexing = SparseArray<CategoryFood>()
        categories
            .filter { it.isNotExistsParent() && it.published }
            .forEach { rootsIndexing.put(it.id, it) }
        return rootsIndexing
    }

    /**
     * List<CategoryFood> |
     *                    v
     * SparseArray with key = TO_ID parent
     */
    private fun groupChildCategoriesByParent(categories: MutableList<CategoryFood>): SparseArray<MutableList<CategoryFood>> {
        // This removes child categories without foods from the caller's list itself. Roots are
        // never removed here. Example: root 1 with child 5 (two foods) and child 6 (no foods)
        // leaves child 6 out of the list and gives groups {1: [5]}.
        val groupedSubs = SparseArray<MutableList<CategoryFood>>()
        val subIterator = categories.iterator()
        while (subIterator.hasNext()) {
            val child = subIterator.next()
            when {
                // проигнорировыем все категории без родителя. (они же корневые)
                child.isNotExistsParent() -> continue
                // убираем категории без блюд. они не должны отображаться
                CollectionUtils.isEmpty(child.foods) -> subIterator.remove()
                else -> {
                    val parentId = child.parentId
                    // Children are grouped under their parentId. Only groups whose key is a root
                    // id are attached later, so the tree has two levels.
                    groupedSubs[parentId] = (groupedSubs[parentId] ?: mutableListOf()).apply {
                        add(child)
                    }
                }
            }
        }
        return groupedSubs
    }

    /**
     * Удаляем категории с пустыми блюдами
     */
    private fun removeEmptyCategories(categories: MutableList<CategoryFood>?) {
        categories?.iterator()?.apply {
            while (hasNext()) {
                val category = next()
                if (CollectionUtils.isEmpty(category.foods)) {
                    remove()
                }
            }
        }
    }

    /**
     * Сортирует блюда внутри конкретной категории.
     */
    private fun sortFoods(foods: MutableList<Food>) {
        foods.sortWith(foodComparator)
    }

    /**
     * List<CategoryFood> |
     *                    v
     * SparseArray<CategoryFood> |
     *                           v
     * SparseArray<List<CategoryFood>> |
     *                                 v
     * Tree Structure where each Category Has Subcategories and Butches
     */
    private fun buildCategoryTree(categories: MutableList<CategoryFood>): MenuFood {
        // 1. Из плоской структуры категорий извлекаем корни и собираем их в отдельную коллекцию.
        val rootsIndexing = indexRootCategories(categories)
        // 2. Из плоской структуры категорий формируем подборки дочерних категорий по родительскому ID и собираем их в отдельную коллекцию.
        val groupedSubs = groupChildCategoriesByParent(categories)

        // если дочерних категорий нет вообще, тогда дерево состоит только из корней.
        // просто возвращаем корни
        if (groupedSubs.isEmpty()) {
            // No group means no child had foods, so every child was already removed and the list
            // holds only roots. Here unpublished roots are filtered only by their foods.
            removeEmptyCategories(categories)
            sortCategories(categories)
            return MenuFood(categories)
        }

        // 3. Построение дерева
        val emptyCategoryIds = mutableListOf<Int>()
        val rootsCount = rootsIndexing.size()
        for (index in 0 until rootsCount) {
            // SparseArray reads by index. A change in size during the loop would shift indexes, so
            // it fails fast.
            if (rootsCount != rootsIndexing.size()) {
                throw ConcurrentModificationException()
            }
            val key = rootsIndexing.keyAt(index)
            val category = rootsIndexing.valueAt(index)
            // получаем подборку дочерних категорий для текущей родительской.
            val subcategories = groupedSubs[category.id]

            // subcategories is null when the root has no children with foods. Both helpers accept
            // null.
            removeEmptyCategories(subcategories)
            val isEmptySubcategories = CollectionUtils.isEmpty(subcategories)
            val isEmptyFoods = CollectionUtils.isEmpty(category.foods)

            // если его нет, тогда фильтруем родительскую категорию
            if (isEmptySubcategories && isEmptyFoods) {
                emptyCategoryIds.add(key)
            } else {
                // если он есть, тогда сортируем его и пристыковываем к родительской.
                sortCategories(subcategories)
                category.subCategories = subcategories
            }
        }

        // избавляемся от пустых категорий
        rootsIndexing.filterByKeys(emptyCategoryIds)

        // конвертируем в коллекцию далее с готовым деревом
        val menuNodes = mutableListOf<CategoryFood>()
        val nodesCount = rootsIndexing.size()
        for (index in 0 until nodesCount) {
            // Same index guard as above while copying the remaining roots out.
            if (nodesCount != rootsIndexing.size()) {
                throw ConcurrentModificationException()
            }
            menuNodes.add(rootsIndexing.valueAt(index))
        }

        // 4. сортируем все по определенному признаку
        sortCategories(menuNodes)

        // Unlike the early return, this list holds only published roots.
        return MenuFood(menuNodes)
    }
}
