/*
 * Rows are text views showing an order's date in the pattern from AppConfig. A tap reports the
 * row's order to the listener given to setOnClick. The items come from the LoadMoreAdapter base,
 * and the init block calls setLoadingAllowed(false) on it.
 */
package com.norneno.presentation.feature.feedback.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.data.storage.AppConfig
import app.core.utils.ResourceUtils
import com.NorneNo.KurskMakPizza.R
import com.norneno.data.dto.feedback.OrderFeedback
import com.norneno.domain.date.DateFormatter
import com.norneno.presentation.base.adapter.loading.LoadMoreAdapter
import java.util.Date

/** The orders to choose from for feedback, by their date; they come in one list, not in pages. */
class OrderFeedbackAdapter : LoadMoreAdapter<OrderFeedback, RecyclerView.ViewHolder>() {

    /**
     * Built once per adapter from the pattern AppConfig gives at that moment, so a pattern changed
     * later is not used by this adapter.
     */
    private val dateFormat = DateFormatter(AppConfig.getDatePattern())
    private var onClick: ((OrderFeedback) -> Unit)? = null

    init {
        setLoadingAllowed(false)
    }

    /** The rows show the order's date only and never expand, so the flag changes nothing. */
    @Suppress("UNUSED_PARAMETER")
    fun setExpandable(expandable: Boolean) {
    }

    fun setOnClick(listener: ((OrderFeedback) -> Unit)?) {
        onClick = listener
    }

    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_order_feedback, parent, false)) {}
        holder.itemView.setOnClickListener {
            // The position is read when the tap happens, not captured at bind, so it follows moved
            // rows; NO_POSITION, for a row with no adapter position, is ignored.
            val position = holder.bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION) onClick?.invoke(getItem(position))
        }
        return holder
    }

    /**
     * An order without a date shows the current date instead. The cast needs item_order_feedback
     * to have a TextView as its root.
     */
    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as TextView).text = String.format(ResourceUtils.getString(R.string.feedback_order_date),
            dateFormat.format(getItem(position).date ?: Date()))
    }
}
