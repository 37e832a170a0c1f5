/*
 * Shows a plain list of strings on top of LoadMoreAdapter, using one row layout. Each row reports
 * clicks by adapter position to the listener given to setItemClickListener, and hides its divider
 * on the last row.
 */
package com.norneno.presentation.base.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.utils.setVisible
import com.NorneNo.KurskMakPizza.R
import com.norneno.presentation.base.adapter.loading.LoadMoreAdapter
import com.norneno.presentation.utils.DrawableFactory

class StringAdapter : LoadMoreAdapter<String, StringAdapter.StringViewHolder>() {

    private var itemClickListener: ((position: Int) -> Unit)? = null

    init {
        // Starts with the loading row hidden. setItems or appendItems can show it again when a
        // full page arrives.
        setLoadingVisible(false)
    }

    //region public
    fun setItemClickListener(listener: (position: Int) -> Unit) {
        itemClickListener = listener
    }
    //endregion

    //region list adapter impl
    override fun onCreateContentViewHolder(group: ViewGroup, i: Int): StringAdapter.StringViewHolder {
        val view = LayoutInflater.from(group.context).inflate(R.layout.list_item_string, group, false)
        view.background = DrawableFactory.stateBackground(group.context, 0f)
        return StringViewHolder(view)
    }

    override fun onBindContentViewHolder(viewHolder: StringAdapter.StringViewHolder, i: Int) {
        viewHolder.bind(getItem(i))
    }
    //endregion

    //region classes
    inner class StringViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val textView: TextView = view.findViewById(R.id.item_string_text)
        private val divider: View = view.findViewById(R.id.item_string_divider)

        init {
            view.setOnClickListener {
                // Reports the position rather than the string, so the listener reads the item
                // itself, for example through getItem.
                itemClickListener?.invoke(adapterPosition)
            }
        }

        fun bind(string: String) {
            textView.text = string
            // itemCount includes the loading row when it is shown. With 3 strings and no loading
            // row, position 2 hides its divider. With the loading row shown (count 4), every
            // string keeps its divider.
            divider.setVisible(adapterPosition != itemCount - 1)
        }
    }
    //endregion
}
