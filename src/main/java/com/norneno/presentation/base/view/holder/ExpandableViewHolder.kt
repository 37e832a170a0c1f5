package com.norneno.presentation.base.view.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.norneno.presentation.base.view.holder.state.HolderState

/** A row of an expandable list: a tap on its toggle view opens or closes it. */
abstract class ExpandableViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    var state = HolderState.COLLAPSED

    /** Told when the toggle view is tapped; the adapter decides the new state. */
    var toggleListener: ((ExpandableViewHolder) -> Unit)? = null

    fun setToggleView(view: View) = view.setOnClickListener { toggleListener?.invoke(this) }

    fun isExpanded(): Boolean = state == HolderState.EXPANDED

    /** Redraws the row for its state. */
    open fun refresh() {}
}
