/*
 * Sends an app_foreground event through the shared EventTracker.
 */
package com.norneno.domain.managers

import app.core.events.tracking.EventTracker

object AppStartTracker {
    fun onAppForeground() {
        EventTracker.getInstance().logEvent("app_foreground")
    }
}
