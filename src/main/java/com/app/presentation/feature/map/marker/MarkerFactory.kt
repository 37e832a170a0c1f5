package com.app.presentation.feature.map.marker

import android.content.Context
import android.graphics.BitmapFactory
import com.NorneNo.KurskMakPizza.R
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.norneno.data.dto.PickupAddress

/** Puts the pickup addresses on a map. */
object MarkerFactory {

    /**
     * One marker per address with both coordinates set and non-zero: the name as its title, the
     * address as its snippet.
     */
    fun create(context: Context, map: GoogleMap, addresses: List<PickupAddress>): List<Marker> {
        val icon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.resources, R.drawable.ic_mappin))
        return addresses.filter {
            it.latitude != null && it.latitude != 0f && it.longitude != null && it.longitude != 0f
        }.mapNotNull {
            map.addMarker(MarkerOptions()
                    .position(LatLng(it.latitude!!.toDouble(), it.longitude!!.toDouble()))
                    .title(it.name)
                    .snippet(it.address)
                    .icon(icon))
        }
    }
}
