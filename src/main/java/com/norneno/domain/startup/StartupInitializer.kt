package com.norneno.domain.startup

import app.core.events.tracking.EventTracker
import com.norneno.domain.App
import com.norneno.presentation.utils.AppShortcuts

/** The last step of the app's start: the launcher's shortcuts are published. */
object StartupInitializer {
    fun initialize(app: App) {
        EventTracker.getInstance().logEvent("app_start ${app.packageName}")
        AppShortcuts.addShortcuts(app)
    }
}
