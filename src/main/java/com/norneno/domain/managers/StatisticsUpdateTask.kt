/*
 * Sends one statistics report per execute call, built on the network executor and passed to the
 * controller.
 */
package com.norneno.domain.managers

import android.content.Context
import app.core.data.storage.AppConfig
import com.google.gson.JsonElement
import com.norneno.domain.controller.NorneNoController
import com.norneno.domain.info.AppInfo
import com.norneno.domain.network.callback.RequestBuilder
import com.norneno.domain.requests.StatisticsRequest
import com.norneno.presentation.utils.AppExecutors

/** Sends the signed-in user's app version; the stored values are read off the main thread. */
class StatisticsUpdateTask(
    private val context: Context,
    private val repository: NorneNoController,
    private val executors: AppExecutors
) {
    fun execute() {
        executors.networkIO.execute {
            val request = StatisticsRequest(AppConfig.getUserId(), AppInfo.getVersionCode(context))
            // This RequestBuilder has no callbacks, so success does nothing, and onError, lacking
            // an error callback, logs the failure through AppLogger.
            repository.execute(request, RequestBuilder<JsonElement>())
        }
    }
}
