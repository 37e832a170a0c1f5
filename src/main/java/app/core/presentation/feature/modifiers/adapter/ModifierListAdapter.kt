package app.core.presentation.feature.modifiers.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.NorneNo.KurskMakPizza.R
import com.norneno.data.dto.foods.CategoryModifiers
import com.norneno.data.dto.foods.SelectType
import com.norneno.presentation.feature.modifiers.view.BaseModifierItemView

/**
 * The modifiers of one group: a radio row each where one of them is chosen (one_one), a check box
 * where each is taken once (all_one), a counter where they are counted (*_unlimited).
 */
class ModifierListAdapter(
    private val category: CategoryModifiers,
    private val listener: BaseModifierItemView.ModifierItemListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = category.modifiers?.size ?: 0

    override fun getItemViewType(position: Int): Int = when (category.selectType) {
        SelectType.ONE_ONE -> R.layout.item_modifier_radio
        SelectType.ALL_ONE -> R.layout.item_modifier_check
        SelectType.ALL_UNLIMITED, SelectType.ONE_UNLIMITED -> R.layout.item_modifier_counter
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView as BaseModifierItemView
        view.notifyListener = { notifyDataSetChanged() }
        view.bind(category, category.modifiers!![position], listener)
    }
}
