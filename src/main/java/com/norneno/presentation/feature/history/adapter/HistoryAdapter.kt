/*
 * Binds a list of orders, replaced whole by setOrders, to two card layouts chosen by
 * OrderStatusHelper.isActive. Each bind gives the card a new ExpandListener that adds or removes
 * the order's id in the expanded set, and then the card's open state is set from that set, so a
 * recycled card shows its own order's state. Taps on a card or its map go to onOrderClick; the end
 * of an active card's countdown calls onCountdownFinished.
 */
package com.norneno.presentation.feature.history.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.common.ui.feature.history.adapter.listener.ExpandListener
import com.NorneNo.KurskMakPizza.R
import com.norneno.data.dto.history.Order
import com.norneno.domain.helpers.OrderStatusHelper
import com.norneno.presentation.feature.history.view.HistoryOrderItemView
import com.norneno.presentation.feature.history.view.HistoryTimeOrderItemView

/**
 * The order cards: an active order with its countdown, the others as they ended. A card's open map
 * stays open while the list scrolls. A tap on a card or its map hands on the order's id.
 */
class HistoryAdapter(
    private val onOrderClick: (String?) -> Unit,
    private val onCountdownFinished: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var orders: List<Order> = emptyList()
    /**
     * Ids of orders whose card is open. The set outlives setOrders, so an order keeps its open
     * state across a reload as long as its id is the same.
     */
    private val expanded = mutableSetOf<String?>()

    fun setOrders(orders: List<Order>) {
        this.orders = orders
        // Every row is bound again after the list is replaced.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = orders.size

    override fun getItemViewType(position: Int): Int = if (OrderStatusHelper.isActive(orders[position])) ACTIVE else ENDED

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context)
            .inflate(if (viewType == ACTIVE) R.layout.item_history_time_order else R.layout.item_history_order, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val order = orders[position]
        val expandListener = object : ExpandListener {
            override fun onExpandChanged(expanded: Boolean) {
                if (expanded) this@HistoryAdapter.expanded.add(order.id) else this@HistoryAdapter.expanded.remove(order.id)
            }
        }
        // Each layout's root must be the matching item view; a root of neither type is left
        // unbound.
        when (val view = holder.itemView) {
            is HistoryTimeOrderItemView -> {
                view.bind(order, { onOrderClick(order.id) }, { onCountdownFinished() }, position)
                view.expandListener = expandListener
                view.mapClickListener = onOrderClick
                // The stored state is set on every bind, since a recycled view may still show
                // another order's state.
                view.setButtonsState(order.id in expanded, false)
            }
            is HistoryOrderItemView -> {
                view.bind(order) { onOrderClick(order.id) }
                view.expandListener = expandListener
                view.mapClickListener = onOrderClick
                view.expandMap(order.id in expanded, false)
            }
        }
    }

    private companion object {
        const val ACTIVE = 1
        const val ENDED = 2
    }
}
