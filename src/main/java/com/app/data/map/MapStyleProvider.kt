package com.app.data.map

import com.NorneNo.KurskMakPizza.R
import com.norneno.domain.App

/** The style of the app's maps (res/raw/map_style.json): no shops or transit icons beside the app's own markers. */
object MapStyleProvider {
    fun style(): String = App.instance.resources.openRawResource(R.raw.map_style).bufferedReader().use { it.readText() }
}
