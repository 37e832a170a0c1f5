package app.core.ui.widget

import app.core.events.tracking.EventTracker

/** Analytics of the location choice: each step as an event, reset when the user searches again. */
object LocationSelectionTracker {
    fun reset() = EventTracker.getInstance().logEvent("location_search")

    fun trackCountrySelected() = EventTracker.getInstance().logEvent("location_country_selected")

    fun trackCitySelected() = EventTracker.getInstance().logEvent("location_city_selected")

    fun trackDistrictSelected() = EventTracker.getInstance().logEvent("location_district_selected")
}
