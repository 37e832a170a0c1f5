/*
 * Binds each cart line to a BasketItemHolder, handing it the listener for count changes and the
 * SumManager for its sums. The adapter reads the list it was given on every bind, so a change to
 * that list shows once its owner calls a notify method.
 */
package com.norneno.presentation.feature.basket.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.NorneNo.KurskMakPizza.R
import com.norneno.data.dto.cart.CartItem
import com.norneno.domain.managers.SumManager
import com.norneno.presentation.feature.basket.view.BasketItemHolder

/** The basket's lines, read from the basket's own list. */
class BasketAdapter(
    private val items: List<CartItem>,
    private val listener: BasketItemHolder.BasketItemListener,
    private val sumManager: SumManager
) : RecyclerView.Adapter<BasketItemHolder>() {

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BasketItemHolder =
        BasketItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_basket, parent, false))

    override fun onBindViewHolder(holder: BasketItemHolder, position: Int) = holder.bind(items[position], listener, sumManager)
}
