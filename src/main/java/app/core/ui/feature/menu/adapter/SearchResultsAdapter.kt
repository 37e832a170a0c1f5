/*
 * Shows the given foods as food cards, or a single empty row when the list has none. The adapter
 * keeps the caller's list itself, so counts and bindings follow whatever that list holds at each
 * call.
 */
package app.core.ui.feature.menu.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.NorneNo.KurskMakPizza.R
import com.norneno.data.dto.foods.Food
import com.norneno.domain.CartManager
import com.norneno.domain.food.action.FoodActionHandler
import com.norneno.presentation.feature.menu.view.FoodItemView

/** The foods a search found, as food cards; one "nothing found" row when it found none. */
class SearchResultsAdapter(
    private val listener: FoodItemView.FoodItemListener,
    private val foods: MutableList<Food>,
    private val actionHandler: FoodActionHandler,
    private val cartManager: CartManager
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * An empty list still reports one item, which is the "nothing found" row; for example, 0 foods
     * give 1 item and 3 foods give 3.
     */
    override fun getItemCount(): Int = if (foods.isEmpty()) 1 else foods.size

    /**
     * The food type reuses FoodListAdapter's value, so food rows in both adapters carry the same
     * number.
     */
    override fun getItemViewType(position: Int): Int = if (foods.isEmpty()) EMPTY_TYPE else FoodListAdapter.FOOD_TYPE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = if (viewType == EMPTY_TYPE) R.layout.item_search_empty else R.layout.item_food
        return object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The empty row has nothing to bind.
        if (foods.isEmpty()) return
        val food = foods[position]
        (holder.itemView as FoodItemView).bind(food, listener, true, actionHandler.isFavorite(food.id), cartManager)
    }

    private companion object {
        const val EMPTY_TYPE = 1
    }
}
