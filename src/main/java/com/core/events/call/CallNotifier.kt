package com.core.events.call

import app.core.events.tracking.EventTracker

/** Tells analytics that the user called the restaurant. */
object CallNotifier {
    fun onCall() = EventTracker.getInstance().logEvent("call")
}
