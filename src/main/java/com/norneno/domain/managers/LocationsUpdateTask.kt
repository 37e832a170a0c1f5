package com.norneno.domain.managers

import app.core.data.model.location.LocationsResponse
import app.core.data.storage.AppConfig

/**
 * Brings the saved location up to date with fresh data: the country by zone, the city and the
 * district by id. A city or district that is gone is cleared, so the user chooses again; a zone the
 * answer does not hold is left as it is.
 */
class LocationsUpdateTask(private val response: LocationsResponse) {
    fun execute() {
        val saved = AppConfig.savedCountry ?: return
        val country = response.countries?.find { it.zone == saved.zone } ?: return
        val city = country.cityList?.find { it.id == AppConfig.savedCity?.id }
        val district = city?.districts?.find { it.id == AppConfig.savedDistrict?.id }
        AppConfig.saveCountry(country)
        AppConfig.saveCity(city)
        AppConfig.saveDistrict(district)
    }
}
