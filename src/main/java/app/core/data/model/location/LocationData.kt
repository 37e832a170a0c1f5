package app.core.data.model.location

import com.norneno.data.dto.locations.Country

/** The countries the location screen shows, and when they were asked for. */
class LocationData(val countries: List<Country>?, val requestTimestamp: Long)
