package com.norneno.presentation.feature.history.location

/** Told each new place of the courier, as latitude to longitude. */
interface LocationListener {
    fun setLocation(location: Pair<Double, Double>)
}
