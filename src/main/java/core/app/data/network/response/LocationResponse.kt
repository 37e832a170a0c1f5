package core.app.data.network.response

import com.google.gson.annotations.SerializedName

/** Where the courier of an order is now; the coordinates come as text. */
class LocationResponse(@SerializedName("location") val location: CourierLocation?) {

    class CourierLocation(
        @SerializedName("latitude") val latitude: String?,
        @SerializedName("longitude") val longitude: String?
    )
}
