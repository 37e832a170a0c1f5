/*
 * Describes a food category from a JSON tree of nested subcategories and foods, and exposes it to
 * the expandable list model through ParentItem and ChildContainer. id is its unique parameter,
 * subCategories are its parents and foods are its children. index and customCategory have no
 * @SerializedName, so Gson maps them by their own names.
 */
package com.norneno.data.dto.foods

import com.norneno.presentation.base.view.expandable.model.ChildContainer
import com.norneno.presentation.base.view.expandable.model.ParentItem
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class CategoryFood(
    @SerializedName("id") val id: Int = 0,
    var index: Int = 0,
    @SerializedName("parent_id") val parentId: Int = 0,
    @SerializedName("name") val name: String? = null,
    @SerializedName("foods") var foods: List<Food>? = null,
    @SerializedName("subCategories") var subCategories: List<CategoryFood>? = null,
    @SerializedName("published") val published: Boolean = true,
    var customCategory: Boolean = false
) : Serializable, ChildContainer<Food>, ParentItem<CategoryFood, Food> {

    override val uniqueParameter: Int
        get() = id

    override val parentList: List<CategoryFood>?
        get() = subCategories

    override val childList: List<Food>?
        get() = foods

    override val isCustom: Boolean
        get() = customCategory

    /**
     * A parentId of 0, which is the default, marks a top-level category.
     */
    fun isNotExistsParent() = parentId == 0
}
