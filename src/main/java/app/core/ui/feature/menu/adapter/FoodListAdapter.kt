/*
 * Turns a tree of categories into a flat list of rows and keeps each category's open state by its
 * id. appendItems and reset swap the tree and rebuild the rows. A tap on a category flips its
 * state and rebuilds every row from the top. Foods and subcategories are listed only under an
 * expanded category, so collapsing a category hides all its descendants while their own stored
 * states stay.
 */
package app.core.ui.feature.menu.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.NorneNo.KurskMakPizza.R
import com.norneno.data.dto.foods.CategoryFood
import com.norneno.data.dto.foods.Food
import com.norneno.domain.CartManager
import com.norneno.domain.food.action.FoodActionHandler
import com.norneno.presentation.base.view.holder.state.HolderState
import com.norneno.presentation.base.view.shadowRoundedView.ShadowPosition
import com.norneno.presentation.feature.menu.view.CategoryItemHolder
import com.norneno.presentation.feature.menu.view.FoodItemView

/**
 * The menu as rows: its categories, and under an opened category its foods (one grid cell each,
 * view type 102) and its subcategories.
 */
class FoodListAdapter(
    private val listener: FoodItemView.FoodItemListener,
    private val actionHandler: FoodActionHandler,
    private val cartManager: CartManager
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Exactly one of category and food is set; level is the depth of the category, and a food row
     * takes the depth of the category it sits under.
     */
    private class Row(val category: CategoryFood?, val food: Food?, val level: Int)

    private val categories = mutableListOf<CategoryFood>()
    private val rows = mutableListOf<Row>()
    /** Open states by category id; they outlast a new menu tree. */
    private val states = mutableMapOf<Int, HolderState>()

    /** Shows this menu tree; categories already shown keep their open state. */
    fun appendItems(items: List<CategoryFood>) {
        /**
         * The old tree is dropped entirely and only states survives, so a category whose id was
         * open before comes back open.
         */
        categories.clear()
        categories.addAll(items)
        rebuildRows()
    }

    /** Redraws the cells of this food. */
    fun updateFood(food: Food) {
        // Every row that holds a food with this id is redrawn, so a food listed under two open
        // categories updates in both places.
        rows.forEachIndexed { position, row -> if (row.food?.id == food.id) notifyItemChanged(position) }
    }

    fun reset() {
        categories.clear()
        // Unlike appendItems, this also forgets the open states, so every category comes back
        // collapsed.
        states.clear()
        rebuildRows()
    }

    private fun rebuildRows() {
        rows.clear()
        addRows(categories, 0)
        notifyDataSetChanged()
    }

    private fun addRows(categories: List<CategoryFood>, level: Int) {
        for (category in categories) {
            rows.add(Row(category, null, level))
            // A category with no stored state counts as collapsed. Example: an expanded root A
            // that holds an expanded sub B gives A (0), A's foods (0), B (1), B's foods (1).
            if (states[category.id] == HolderState.EXPANDED) {
                category.foods?.forEach { rows.add(Row(null, it, level)) }
                addRows(category.subCategories.orEmpty(), level + 1)
            }
        }
    }

    private fun toggle(position: Int) {
        // A stale position, such as -1 after the row has left, finds no row, and a food row has no
        // category; both do nothing.
        val category = rows.getOrNull(position)?.category ?: return
        states[category.id] = if (states[category.id] == HolderState.EXPANDED) HolderState.COLLAPSED else HolderState.EXPANDED
        rebuildRows()
    }

    override fun getItemCount(): Int = rows.size

    override fun getItemViewType(position: Int): Int = if (rows[position].food != null) FOOD_TYPE else CATEGORY_TYPE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == FOOD_TYPE) {
            object : RecyclerView.ViewHolder(inflater.inflate(R.layout.item_food, parent, false)) {}
        } else {
            CategoryHolder(inflater.inflate(R.layout.item_category, parent, false)).apply {
                // The position is read at tap time, because rows shift whenever a category opens
                // or closes.
                toggleListener = { toggle(it.bindingAdapterPosition) }
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = rows[position]
        if (holder is CategoryHolder) {
            holder.level = row.level
            // Uses the same default as addRows: a category with no stored state is drawn
            // collapsed.
            holder.populate(row.category!!, states[row.category.id] ?: HolderState.COLLAPSED)
        } else {
            val food = row.food!!
            (holder.itemView as FoodItemView).bind(food, listener, true, actionHandler.isFavorite(food.id), cartManager)
        }
    }

    private class CategoryHolder(view: View) : CategoryItemHolder(view) {
        var level = 0

        override fun populate(food: CategoryFood, state: HolderState, animate: Boolean) {
            this.state = state
            getNameView().text = food.name
            // A subcategory is set in by a spacing for each level.
            itemView.setPaddingRelative(getSpacing() * level, 0, 0, 0)
            bindShadow(ShadowPosition.ALONE)
            super.populate(food, state, animate)
        }
    }

    companion object {
        /** A food's cell: one column of the grid. */
        const val FOOD_TYPE = 102
        const val CATEGORY_TYPE = 101
    }
}
