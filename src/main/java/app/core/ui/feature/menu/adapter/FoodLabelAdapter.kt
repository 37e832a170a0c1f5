/*
 * Draws a list of labels, each bound to a label view, and remembers one chosen label to draw as
 * selected. setItems replaces the whole list and clearSelection forgets the choice; both redraw
 * every chip.
 */
package app.core.ui.feature.menu.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.NorneNo.KurskMakPizza.R
import com.norneno.data.dto.foods.Label
import com.norneno.presentation.feature.menu.view.LabelItemView

/**
 * Label chips. With onClick, a tap chooses a label (it is shown selected) and a tap on the chosen
 * one clears the choice; onClick gets the chosen label or null.
 */
class FoodLabelAdapter(private val onClick: ((Label?) -> Unit)? = null) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var labels: List<Label>? = null
        private set

    /**
     * Compared with == to each label on bind; null means that no chip is selected.
     */
    private var selected: Label? = null

    fun setItems(items: List<Label>?) {
        labels = items
        notifyDataSetChanged()
    }

    fun clearSelection() {
        selected = null
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = labels?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_label, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val label = labels!![position]
        val view = holder.itemView as LabelItemView
        view.bind(label)
        view.findViewById<View>(R.id.list_item_label_text).isSelected = label == selected
        // Without onClick, the chip gets no listener. With onClick, the label or null that the
        // view reports is stored first, then every chip redraws, and only after that is the value
        // passed on.
        view.labelListener = onClick?.let { onClick ->
            { chosen ->
                selected = chosen
                notifyDataSetChanged()
                onClick(chosen)
            }
        }
    }
}
