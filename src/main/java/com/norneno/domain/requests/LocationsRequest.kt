package com.norneno.domain.requests

import android.content.Context
import app.core.data.model.location.LocationsResponse
import com.NorneNo.KurskMakPizza.R

/** The countries with their cities and districts: of every zone, or of the app's own zone. */
class LocationsRequest(context: Context, allZones: Boolean) :
    BaseRequest<LocationsResponse>("GET", "locations", LocationsResponse::class.java) {

    override val query: Map<String, String> =
        if (allZones) emptyMap() else mapOf("zone" to context.getString(R.string.point_zone))
}
