/*
 * Supplies ListSectionFragment with the special-offers request, the same one the menu header
 * sends, and an adapter that turns each offer into a Sale; PushType.SALE goes to the base class.
 */
package com.norneno.presentation.feature.sale.fragment

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.data.model.offers.SpecialOffersResponse
import app.core.ui.base.fragment.ListSectionFragment
import com.NorneNo.KurskMakPizza.R
import com.norneno.data.dto.sale.Sale
import com.norneno.data.dto.push.PushType
import com.norneno.domain.requests.SpecialOffersRequest
import com.norneno.presentation.base.view.WebImageView

/** The sales section: the special offers that are on, or the empty state. */
class SalesFragment : ListSectionFragment<SpecialOffersResponse>(PushType.SALE) {
    override fun request() = SpecialOffersRequest()

    /**
     * Offers become Sale items in response order, one row each.
     */
    override fun adapterFor(response: SpecialOffersResponse): RecyclerView.Adapter<*> = SalesAdapter(response.specialOffers.map { Sale(it) })

    private class SalesAdapter(private val items: List<Sale>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_sale, parent, false)) {}

        // Views are looked up by id on every bind because the anonymous holder keeps no
        // references; each bind sets the image, name and description, so a recycled row shows the
        // new offer's values.
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val sale = items[position]
            holder.itemView.findViewById<WebImageView>(R.id.item_sale_image).loadImage(sale.imageUrl)
            holder.itemView.findViewById<TextView>(R.id.item_sale_name).text = sale.name
            holder.itemView.findViewById<TextView>(R.id.item_sale_description).text = sale.description
        }
    }
}
