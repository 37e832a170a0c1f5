/*
 * Holds the server's countries; isEmpty is true when the list is missing or empty.
 */
package app.core.data.model.location

import com.google.gson.annotations.SerializedName
import com.norneno.data.dto.locations.Country

class LocationsResponse(@SerializedName("countries") val countries: List<Country>?) {
    fun isEmpty(): Boolean = countries.isNullOrEmpty()
}
