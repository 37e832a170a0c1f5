/*
 * Shows the client's saved addresses and a form to add or edit one. onCreate loads the list, and
 * the response also brings the field names an address has. They are kept in fields and used both
 * to build each row's text and to set up the form. The form is inflated into the content container
 * with the add button hidden. A successful save closes the form and redraws the list from the
 * save's response. Back closes an open form before it leaves the screen.
 */
package com.norneno.presentation.feature.address.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.data.model.address.AddressesResponse
import app.core.ui.base.activity.BaseActivity
import app.core.ui.base.dialog.positiveButton
import app.core.ui.base.dialog.showDialog
import app.core.utils.hide
import app.core.utils.setVisible
import app.core.utils.show
import com.NorneNo.KurskMakPizza.R
import com.norneno.data.dto.TextData
import com.norneno.data.dto.address.Address
import com.norneno.data.dto.address.AddressType
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.domain.logging.AppLogger
import com.norneno.domain.network.callback.RequestBuilder
import com.norneno.domain.requests.AddressSaveRequest
import com.norneno.domain.requests.AddressesRequest
import com.norneno.presentation.feature.address.view.AddressDetailsView

/**
 * The client's addresses from the server. A tap on one, or the add button, opens the address form
 * over the list; a saved address comes back in the list.
 */
class AddressListActivity : BaseActivity() {

    private val list by lazy { findViewById<RecyclerView>(R.id.address_list_recycler) }
    private val empty by lazy { findViewById<View>(R.id.address_list_empty) }
    private val progress by lazy { findViewById<View>(R.id.address_list_progress) }
    private val addButton by lazy { findViewById<View>(R.id.address_list_add) }
    private val content by lazy { findViewById<ViewGroup>(R.id.address_list_content) }

    /** The fields an address has, as the server gives them. */
    private var fields: List<TextData> = emptyList()
    /**
     * The open form, or null when only the list shows; closeDetails and onBackPressed read it.
     */
    private var details: AddressDetailsView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address_list)
        val toolbar = findViewById<Toolbar>(R.id.address_list_toolbar)
        toolbar.setTitle(R.string.client_addresses)
        @Suppress("DEPRECATION")
        toolbar.setNavigationOnClickListener { onBackPressed() }
        list.layoutManager = LinearLayoutManager(this)
        addButton.setOnClickListener { showDetails(null) }
        loadAddresses()
    }

    private fun loadAddresses() {
        progress.show()
        val builder = RequestBuilder<AddressesResponse>()
        builder.setSuccessCallback {
            progress.hide()
            showAddresses(it)
        }
        // A failed load shows the empty view, the same as a list with no addresses.
        builder.setErrorCallback {
            progress.hide()
            AppLogger.logException(it)
            empty.show()
        }
        requestController().execute(AddressesRequest(), builder)
    }

    private fun showAddresses(response: AddressesResponse) {
        fields = response.fields
        list.adapter = AddressesAdapter(response.addresses)
        // A later successful response hides the empty view again once the list has entries.
        empty.setVisible(response.addresses.isEmpty())
    }

    /** The form for a new address, or for the address to edit. */
    private fun showDetails(address: Address?) {
        // A null address gives an empty form for a new address; the form is added to content
        // below, so it shows over the screen until closeDetails removes it.
        val view = layoutInflater.inflate(R.layout.view_address_details, content, false) as AddressDetailsView
        view.setFields(fields)
        address?.let { view.fillAddress(it) }
        // The first listener saves the address the form gives back; the second shows a message
        // from the form in a dialog with one button.
        view.setListeners({ save(view, it) }, { showDialog(it) { positiveButton {} } })
        content.addView(view)
        addButton.hide()
        details = view
    }

    private fun closeDetails() {
        details?.let { content.removeView(it) }
        details = null
        addButton.show()
    }

    private fun save(view: AddressDetailsView, address: Address) {
        val builder = RequestBuilder<AddressesResponse>()
        // The form shows the request's progress while the save runs.
        builder.setProgressView(view)
        builder.setSuccessCallback {
            closeDetails()
            showAddresses(it)
        }
        // A failed save leaves the form open with what was typed and shows the server's message.
        builder.setErrorCallback { showDialog(it.message.orEmpty()) { positiveButton {} } }
        requestController().execute(AddressSaveRequest(address), builder)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // With a form open, Back only closes it; otherwise the screen handles Back as usual.
        @Suppress("DEPRECATION")
        if (details != null) closeDetails() else super.onBackPressed()
    }

    private inner class AddressesAdapter(private val items: List<Address>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_address, parent, false)) {}

        /**
         * Rows read fields when they are bound, so they follow the field list of the last
         * response.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val address = items[position]
            val view = holder.itemView
            // An address with no type gets the HOME icon.
            view.findViewById<ImageView>(R.id.item_address_icon).setImageResource((address.type ?: AddressType.HOME).iconRes)
            view.findViewById<TextView>(R.id.item_address_name).text = address.name
            // The address as its fields give it, e.g. "Lenina, 5, 12".
            view.findViewById<TextView>(R.id.item_address_text).text = fields
                .mapNotNull { field -> TextDataModelName.values().firstOrNull { it.name == field.name } }
                .mapNotNull { address.getData(it)?.takeIf { value -> value.isNotEmpty() } }
                .joinToString(", ")
            // A tap opens the form filled with this address.
            view.setOnClickListener { showDetails(address) }
        }
    }
}
