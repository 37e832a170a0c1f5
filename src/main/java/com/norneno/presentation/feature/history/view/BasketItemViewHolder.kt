/*
 * Fills one item row in the order details from a CartOrderItem, using views found in the row view
 * through bindView delegates. bind is the single entry point: it loads the picture, splits the
 * name into title and weight, hides the counter and expands the notes block. It then fills the
 * price, the modifier list and the discount list in that order. Price shows either the free label
 * or the cost container, never both. The modifier and discount blocks are newline-joined texts
 * that are hidden when there is nothing to list.
 */
package com.norneno.presentation.feature.history.view

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.core.utils.ViewUtils
import app.core.utils.bindView
import app.core.utils.expand
import com.NorneNo.KurskMakPizza.R
import com.norneno.data.dto.foods.Modifier
import com.norneno.data.dto.history.CartOrderItem
import com.norneno.data.dto.history.HistoryOfferType
import com.norneno.data.dto.history.HistorySpecialOffer
import com.norneno.domain.helpers.OfferFormatter
import com.norneno.presentation.base.view.CounterView
import com.norneno.presentation.base.view.WebImageView
import com.norneno.presentation.base.view.costView.CostTextView

/**
 * Вью холдер для товара в детальной заказа.
 */
class BasketItemViewHolder(view: View) {
    private val image by view.bindView<WebImageView>(R.id.basket_item_image)
    private val name by view.bindView<TextView>(R.id.basket_item_name)
    private val weight by view.bindView<TextView>(R.id.basket_item_weight)
    private val modifierTitle by view.bindView<TextView>(R.id.basket_item_modifier_title)
    private val modifierName by view.bindView<TextView>(R.id.history_details_modifier_name)
    private val sales by view.bindView<TextView>(R.id.history_details_sales)
    private val count by view.bindView<CounterView>(R.id.basket_item_count)
    private val cost by view.bindView<CostTextView>(R.id.basket_item_cost)
    private val costContainer by view.bindView<View>(R.id.basket_item_cost_container)
    private val free by view.bindView<TextView>(R.id.basket_item_free)
    private val notes by view.bindView<ViewGroup>(R.id.basket_item_notes)

    /**
     * Each modifier gets its description numbered from 1, with a newline only between entries, so
     * two modifiers give "desc1\ndesc2". A null or empty list hides both the title and the text.
     */
    private fun bindModifiers(item: CartOrderItem) {
        val modifiers = item.modifiers
        if (!modifiers.isNullOrEmpty()) {
            ViewUtils.show(modifierTitle)
            ViewUtils.show(modifierName)
            val spacing = '\n'

            val builder = StringBuilder()
            modifiers.forEachIndexed { index, mod: Modifier ->
                builder.append(mod.modifierDescription(index + 1))
                if (index < modifiers.lastIndex) {
                    builder.append(spacing)
                }
            }
            modifierName.text = builder
        } else {
            ViewUtils.hide(modifierTitle)
            ViewUtils.hide(modifierName)
        }
    }

    /**
     * Any FREE_ITEM offer hides the whole cost area, whatever the item costs.
     */
    private fun bindPrice(item: CartOrderItem) {
        val offers = item.offers
        if (offers != null && offers.any { offer ->
                    offer.type == HistoryOfferType.FREE_ITEM
                }) {
            ViewUtils.show(free)
            ViewUtils.hide(costContainer)
        } else {
            ViewUtils.hide(free)
            ViewUtils.show(costContainer)
            // The unit price includes modifiers: cost 300 plus one modifier of cost 50 with count
            // 2 gives 400. That total goes with item.count to showCostForCount.
            var costOfItem = item.cost
            item.modifiers?.forEach { modifier: Modifier ->
                costOfItem += modifier.cost * modifier.count
            }
            cost.showCostForCount(costOfItem, item.count)
        }
    }

    /**
     * The counter view is hidden on every bind, so this row never lets the quantity be changed.
     */
    fun bind(item: CartOrderItem) {
        image.loadImage(item.imageUrl, false, scaleType = ImageView.ScaleType.CENTER_CROP)
        bindName(item.name)
        ViewUtils.hide(count)

        expand(notes)
        bindPrice(item)
        bindModifiers(item)
        bindSales(item.offers)
    }

    private fun bindName(name: String?) {
        name?.let {
            // Split on the last '-': "Pizza - 30 cm" gives name "Pizza" and weight "30 cm".
            // Without a '-', the whole string is the name and weight is cleared.
            val index = name.lastIndexOf('-')
            if (index != -1 && index < name.length) {
                this.name.text = name.subSequence(0, index).trim()
                weight.text = name.subSequence(index + 1, name.length).trim()
            } else {
                this.name.text = name
                weight.text = null
            }
        }
    }

    /**
     * Only DISCOUNT offers are listed. An offer for which OfferFormatter returns null adds no
     * text.
     */
    private fun bindSales(offers: List<HistorySpecialOffer>?) {
        val salesList = offers?.filter { it.type == HistoryOfferType.DISCOUNT }
        if (!salesList.isNullOrEmpty()) {
            ViewUtils.show(sales)
            val builder = StringBuilder()
            salesList.forEachIndexed { index, offer ->
                val text = OfferFormatter.format(offer)
                if (text != null) {
                    builder.append(text)
                    if (index < salesList.lastIndex) {
                        builder.append('\n')
                    }
                }
            }
            sales.text = builder
        } else {
            ViewUtils.hide(sales)
        }
    }
}
