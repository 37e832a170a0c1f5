package com.norneno.presentation.feature.sale.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.data.model.offers.SpecialOffersResponse
import app.core.events.push.PushEventBus
import app.core.ui.base.activity.BaseActivity
import app.core.ui.base.fragment.BaseFragment
import app.core.utils.setVisible
import com.NorneNo.KurskMakPizza.R
import com.norneno.data.dto.sale.Sale
import com.norneno.data.dto.push.PushType
import com.norneno.domain.logging.AppLogger
import com.norneno.domain.network.callback.RequestBuilder
import com.norneno.domain.requests.SpecialOffersRequest
import com.norneno.presentation.base.view.WebImageView

/** The sales section: the special offers that are on, or the empty state. */
class SalesFragment : BaseFragment() {
    /** A push message of this section's type loads it again. */
    private val pushListener: (PushType) -> Unit = { if (it == PushType.SALE) load() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<RecyclerView>(R.id.section_list).layoutManager = LinearLayoutManager(view.context)
        load()
        PushEventBus.addListener(pushListener)
    }

    override fun onDestroyView() {
        PushEventBus.removeListener(pushListener)
        super.onDestroyView()
    }

    private fun load() {
        val list = requireView().findViewById<RecyclerView>(R.id.section_list)
        val empty = requireView().findViewById<View>(R.id.section_empty)
        val builder = RequestBuilder<SpecialOffersResponse>()
        builder.setSuccessCallback { response ->
            val sales = response.specialOffers.map { Sale(it) }
            list.adapter = SalesAdapter(sales)
            empty.setVisible(sales.isEmpty())
        }
        builder.setErrorCallback {
            AppLogger.logException(it)
            empty.setVisible(true)
        }
        (requireActivity() as BaseActivity).requestController().execute(SpecialOffersRequest(), builder)
    }

    private class SalesAdapter(private val items: List<Sale>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_sale, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val sale = items[position]
            holder.itemView.findViewById<WebImageView>(R.id.item_sale_image).loadImage(sale.imageUrl)
            holder.itemView.findViewById<TextView>(R.id.item_sale_name).text = sale.name
            holder.itemView.findViewById<TextView>(R.id.item_sale_description).text = sale.description
        }
    }
}
