/*
 * setItems copies the rows into the adapter's own list and redraws everything; the count, the view
 * type and the binding each branch on whether that list is empty.
 */
package app.core.presentation.feature.locations.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.NorneNo.KurskMakPizza.R
import com.norneno.data.dto.locations.LocationModel

/** The rows of the location list; a tap hands the row's id on. With no rows it shows one that says nothing was found. */
class LocationAdapter(private val onClick: (String) -> Unit) : RecyclerView.Adapter<LocationAdapter.Holder>() {
    private val items = mutableListOf<LocationModel>()

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(items: List<LocationModel>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    /**
     * No rows still give one row: zero items give a count of 1, three items give 3.
     */
    override fun getItemCount(): Int = if (items.isEmpty()) 1 else items.size

    /**
     * The layout id serves as the view type, and onCreateViewHolder inflates it directly.
     */
    override fun getItemViewType(position: Int): Int = if (items.isEmpty()) R.layout.item_location_empty else R.layout.item_location

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // The empty row has no model, so it keeps its layout's text and gets no click listener.
        val model = items.getOrNull(position) ?: return
        (holder.itemView as TextView).text = model.name
        holder.itemView.setOnClickListener { onClick(model.id) }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view)
}
