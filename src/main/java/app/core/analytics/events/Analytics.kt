package app.core.analytics.events

import app.core.events.tracking.EventTracker

/** Analytics events of the main screen. */
object Analytics {
    fun logBasket() = EventTracker.getInstance().logEvent("basket_open")
}

/** Analytics events of the location choice. */
object LocationAnalytics {
    fun logLocation() = EventTracker.getInstance().logEvent("location_change")
}

/** Analytics events of the feedback section. */
object AnalyticsManager {
    /** The user opened the form to write feedback. */
    fun FeedbacksSendWrite() = EventTracker.getInstance().logEvent("feedbacks_send_write")
}
