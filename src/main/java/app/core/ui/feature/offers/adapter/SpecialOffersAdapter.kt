/*
 * Binds each offer's name and description into its own card, one card per item of the list passed
 * in.
 */
package app.core.ui.feature.offers.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.NorneNo.KurskMakPizza.R
import com.norneno.data.dto.specialOffers.SpecialOffer

/** The special offers as cards of the menu's horizontal strip. */
class SpecialOffersAdapter(private val offers: List<SpecialOffer>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * One card per offer, so an empty list shows nothing.
     */
    override fun getItemCount(): Int = offers.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_menu_special_offer, parent, false)) {}

    /**
     * Each bind looks the two text views up again, because the holder keeps no references to them.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.item_special_offer_name).text = offers[position].name
        holder.itemView.findViewById<TextView>(R.id.item_special_offer_description).text = offers[position].description
    }
}
