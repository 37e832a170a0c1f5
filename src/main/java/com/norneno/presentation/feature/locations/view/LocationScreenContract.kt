package com.norneno.presentation.feature.locations.view

import android.content.Intent
import app.core.data.model.state.ScreenState
import com.norneno.data.dto.locations.LocationViewState
import com.norneno.presentation.base.view.ProgressView

/**
 * Screen-level view contract. Progress display comes from ProgressView, and the listeners are
 * passed in as plain lambdas.
 */
interface LocationScreenContract : ProgressView {

    fun showContent()
    fun hideContent()
    fun showState(state: ScreenState)
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    fun setOnRefresh(listener: () -> Unit)
    fun setOnRetry(listener: () -> Unit)
    fun setQueryListener(listener: (String) -> Unit)
    fun setActivityResultListener(listener: (Int, Intent?) -> Unit)
    fun getLocationViewState(): LocationViewState
    fun isRefreshing(): Boolean
    fun isLoading(): Boolean
    fun clearSearch()
}
