/*
 * Holds the left menu's items in one list and draws each one as a header or a row, chosen by the
 * item's type. Callers fill the list with add, setItems or clear, and mark the highlighted row
 * with setSelectedPosition. Taps reach the listener set by setOnItemClickListener, which gets the
 * tapped item's type.
 */
package app.core.ui.feature.leftmenu.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.NorneNo.KurskMakPizza.R
import com.norneno.data.dto.leftmenu.LeftMenuItem
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.presentation.feature.main.view.LeftMenuHeaderView
import com.norneno.presentation.feature.main.view.LeftMenuItemView

/** The rows of the left menu: the header with the district and the logo, then one row per item. */
class LeftMenuAdapter : RecyclerView.Adapter<LeftMenuAdapter.Holder>() {
    private val items = mutableListOf<LeftMenuItem>()
    private var onItemClick: ((MenuTypeItem) -> Unit)? = null
    /**
     * An index into items that counts the header too; only the row at this index is drawn
     * selected.
     */
    private var selectedPosition = 0

    fun setOnItemClickListener(listener: (MenuTypeItem) -> Unit) {
        onItemClick = listener
    }

    fun add(item: LeftMenuItem?) {
        // A null item is dropped without any notification.
        item ?: return
        items.add(item)
        notifyItemInserted(items.size - 1)
    }

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    /** Adds the rows after those already there. */
    fun setItems(list: List<LeftMenuItem>) {
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun updateItem(item: LeftMenuItem) {
        // The item is found by equals; an item that is not in the list changes nothing.
        val position = items.indexOf(item)
        if (position >= 0) notifyItemChanged(position)
    }

    fun getItem(position: Int): LeftMenuItem = items[position]

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    /**
     * Only an item of type HEADER gets the header layout; every other type is drawn as a row.
     */
    override fun getItemViewType(position: Int): Int = if (items[position].type == MenuTypeItem.HEADER) HEADER else ROW

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val layout = if (viewType == HEADER) R.layout.item_left_menu_header else R.layout.item_left_menu
        return Holder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        // Binding goes by the inflated view's class, not by the view type, so a view of neither
        // class is left unbound.
        when (val view = holder.itemView) {
            is LeftMenuHeaderView -> {
                view.findViewById<TextView>(R.id.left_drawer_district).text = item.title
                view.updateLogotype()
            }
            is LeftMenuItemView -> {
                view.bind(item)
                // setSelectedPosition redraws every row, so the row that was selected before is
                // cleared here.
                view.isSelected = position == selectedPosition
                view.setOnClickListener { onItemClick?.invoke(item.type) }
            }
        }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    private companion object {
        const val HEADER = 0
        const val ROW = 1
    }
}
