/*
 * Starts background refreshes of locations and statistics. Both public requests go through
 * dispatchAction by action name. Location updates run through the repository with callbacks and
 * are guarded by lockTask, so only one is in flight at a time. Each statistics request starts a
 * new StatisticsUpdateTask with no such guard.
 */
package com.norneno.data.ws.services

import android.content.Context

import app.core.data.model.location.LocationsResponse

import com.norneno.domain.controller.NorneNoController
import com.norneno.domain.logging.AppLogger
import com.norneno.domain.network.callback.RequestBuilder
import com.norneno.domain.managers.LocationsUpdateTask
import com.norneno.domain.managers.StatisticsUpdateTask
import com.norneno.domain.requests.LocationsRequest
import com.norneno.presentation.utils.AppExecutors

class UpdateDataService(
    private val context: Context,
    private val repository: NorneNoController,
    private val executors: AppExecutors
) {

    fun requestLocationsUpdate() {
        dispatchAction(ACTION_UPDATE_LOCATIONS)
    }

    fun requestStatisticsUpdate() {
        dispatchAction(ACTION_UPDATE_STATISTIC)
    }

    private fun dispatchAction(action: String?) {
        when (action) {
            ACTION_UPDATE_STATISTIC -> updateStatistics()
            ACTION_UPDATE_LOCATIONS -> updateLocations()
        }
    }

    private fun updateLocations() {
        // While a request is outstanding, further calls return at once; both the error and the
        // success callback clear the flag so the next call can go out.
        if (lockTask) {
            return
        }
        lockTask = true

        val request = LocationsRequest(context, false)
        val builder = RequestBuilder<LocationsResponse>()
        builder.setErrorCallback {
            AppLogger.logException(it)
            lockTask = false
        }
        builder.setSuccessCallback {
            // An empty response is not processed, but the lock is still released.
            if (!it.isEmpty()) {
                processResult(it)
            }
            lockTask = false
        }
        repository.execute(request, builder)
    }

    private fun updateStatistics() {
        StatisticsUpdateTask(context, repository, executors).execute()
    }

    private fun processResult(result: LocationsResponse) {
        LocationsUpdateTask(result).execute()
    }

    private var lockTask = false

    companion object {
        private val ACTION_UPDATE_STATISTIC = "ACTION_UPDATE_STATISTIC"
        private val ACTION_UPDATE_LOCATIONS = "ACTION_UPDATE_LOCATIONS"
    }
}
