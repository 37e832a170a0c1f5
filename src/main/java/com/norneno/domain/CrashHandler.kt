package com.norneno.domain

import android.app.Application
import com.norneno.domain.logging.AppLogger
import com.norneno.presentation.feature.locations.activity.LocationActivity
import kotlin.system.exitProcess

class CrashHandler(private val application: Application) : Thread.UncaughtExceptionHandler {

    /**
     * Captured at construction, so this is the handler installed before this one.
     */
    private val defaultHandler: Thread.UncaughtExceptionHandler? = Thread.getDefaultUncaughtExceptionHandler()

    // Crashes whose message mentions one of these are logged and the app is restarted
    private val crashMarkers =
            listOf("v4.provider.FontsContractCompat",
                    "com.yandex.metrica")

    override fun uncaughtException(thread: Thread, e: Throwable) {
        e.printStackTrace()

        // The whole trace is searched: messages, frames and causes.
        val stackTrace = e.stackTraceToString()

        val containsCrashMarkers = crashMarkers.any { stackTrace.contains(it) }

        if (containsCrashMarkers) {
            AppLogger.logException(e)
            LocationActivity.start(application)
            exitProcess(2)
        } else {
            // Without a previous handler, the crash is only printed.
            defaultHandler?.uncaughtException(thread, e)
        }
    }
}
