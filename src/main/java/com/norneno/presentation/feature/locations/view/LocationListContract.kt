/*
 * Defines what a location list view exposes: setting and filtering locations, toggling search, and
 * reporting clicks and search expansion.
 */
package com.norneno.presentation.feature.locations.view

import com.norneno.data.dto.locations.LocationModel

interface LocationListContract {

    fun isSearchShown(): Boolean

    fun initSearch()

    fun setOnLocationClick(listener: (String) -> Unit)

    fun setLocations(locations: List<LocationModel>)

    fun setSearchVisible(visible: Boolean)

    fun setOnExpandedChanged(listener: (Boolean) -> Unit)
}
