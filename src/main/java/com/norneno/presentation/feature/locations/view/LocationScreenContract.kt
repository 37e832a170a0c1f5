/*
 * Declares the screen around the location list: content visibility, state rendering, activity
 * results, listener registration, and checks for whether a saved location exists or its country or
 * city changed before saving.
 */
package com.norneno.presentation.feature.locations.view

import android.content.Intent
import app.core.data.model.location.LocationData
import com.norneno.data.dto.locations.LocationViewState
import com.norneno.presentation.base.view.LoadingView

/**
 * Screen-level view contract. Progress display comes from LoadingView, and the listeners are
 * passed in as plain lambdas.
 */
interface LocationScreenContract : LoadingView {

    fun showContent()
    fun hideContent()
    fun showState(data: LocationData)
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    fun setOnRefresh(listener: () -> Unit)
    fun setOnLocationChosen(listener: () -> Unit)
    fun setMessageListener(listener: (String?) -> Unit)
    /**
     * This listener receives a non-null Intent, unlike the nullable data passed to
     * onActivityResult.
     */
    fun setActivityResultListener(listener: (Int, Intent) -> Unit)
    val locationViewState: LocationViewState
    val hasSavedLocation: Boolean
    fun isCountryOrCityChanged(): Boolean
    fun saveLocation()
}
