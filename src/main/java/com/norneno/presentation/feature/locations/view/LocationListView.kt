/*
 * Shows a list of locations in a RecyclerView with a search box that filters them by name.
 * setLocations stores a full copy and a filtered copy, then hands the items to the adapter.
 * filterLocations rebuilds the filtered copy from the full one on each query change. Filtering
 * runs only after initSearch has wired the search view's text callback, and item clicks reach
 * whichever listener was set last.
 */
package com.norneno.presentation.feature.locations.view

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import androidx.annotation.AttrRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.presentation.feature.locations.adapter.LocationAdapter
import app.core.ui.widget.LocationSelectionTracker
import app.core.utils.bindView
import com.NorneNo.KurskMakPizza.R
import com.norneno.data.dto.locations.LocationModel
import com.norneno.presentation.base.view.SearchView
import kotlin.jvm.JvmOverloads

class LocationListView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, @AttrRes defStyle: Int = 0
) : RelativeLayout(context, attrs, defStyle), LocationListContract {

    private val locationRecycler by bindView<RecyclerView>(R.id.activity_location_recycler)
    private val searchView by bindView<SearchView>(R.id.activity_location_search)

    /**
     * Holds the full set from the last setLocations call. Filtering always starts from this list,
     * so widening a query after narrowing it brings items back.
     */
    private val locations = mutableListOf<LocationModel>()
    private val filteredLocations = mutableListOf<LocationModel>()

    private var clickListener: ((String) -> Unit)? = null
    /**
     * The lambda reads clickListener each time it runs, so a listener set later through
     * setOnLocationClick still receives adapter callbacks. With no listener set, the call does
     * nothing.
     */
    private val locationAdapter by lazy {
        LocationAdapter { clickListener?.invoke(it) }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // This is done here rather than in the constructor because the recycler child exists only
        // after inflation.
        locationRecycler.layoutManager = LinearLayoutManager(context)
    }

    override fun isSearchShown(): Boolean {
        return searchView.isShown
    }

    override fun initSearch() {
        searchView.onQueryTextChanged = {
            filterLocations(it)
        }
    }

    override fun setOnLocationClick(listener: (String) -> Unit) {
        clickListener = listener
    }

    override fun setLocations(locations: List<LocationModel>) {
        this.locations.clear()
        this.locations.addAll(locations)
        filteredLocations.clear()
        filteredLocations.addAll(locations)
        locationAdapter.setItems(locations)
        // The adapter is reassigned on every call, but the lazy delegate creates it only once.
        locationRecycler.adapter = locationAdapter
    }

    override fun setSearchVisible(visible: Boolean) {
        if (visible) {
            // Selection tracking is cleared only when search opens, not when it closes.
            LocationSelectionTracker.reset()
        }
        searchView.setExpanded(visible)
    }

    override fun setOnExpandedChanged(listener: (Boolean) -> Unit) {
        searchView.onExpandedChanged = { listener(it) }
    }

    private fun filterLocations(query: String) {
        filteredLocations.clear()
        // An empty query shows every location again.
        if (query.isEmpty()) {
            filteredLocations.addAll(locations)
        } else {
            // The match is a case-insensitive substring test on the name, so the query "kur" keeps
            // "Kursk".
            filteredLocations.addAll(locations.filter { it.name.contains(query, true) }.toList())
        }
        locationAdapter.setItems(filteredLocations)
    }
}
