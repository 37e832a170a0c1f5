package com.norneno.domain.startup

import app.core.events.tracking.EventTracker
import com.norneno.domain.App

/** The last step of the app's start. */
object StartupInitializer {
    fun initialize(app: App) {
        EventTracker.getInstance().logEvent("app_start ${app.packageName}")
    }
}
