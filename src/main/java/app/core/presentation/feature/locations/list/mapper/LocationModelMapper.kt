package app.core.presentation.feature.locations.list.mapper

import com.norneno.data.dto.locations.City
import com.norneno.data.dto.locations.Country
import com.norneno.data.dto.locations.District
import com.norneno.data.dto.locations.LocationModel

/** Turns locations into list rows and finds them again by the row's id: a country's zone, a city's or district's id. */
object LocationModelMapper {
    fun create(country: Country) = LocationModel(country.zone.orEmpty(), country.name.orEmpty())

    fun create(city: City) = LocationModel(city.id.toString(), city.name.orEmpty())

    fun create(district: District) = LocationModel(district.id.toString(), district.name.orEmpty())

    fun findCountry(id: String, countries: List<Country>?): Country? = countries?.find { it.zone == id }

    fun findCity(id: String, cities: List<City>?): City? = cities?.find { it.id.toString() == id }

    fun findDistrict(id: String, districts: List<District>?): District? = districts?.find { it.id.toString() == id }
}
