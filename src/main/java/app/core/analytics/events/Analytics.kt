package app.core.analytics.events

import app.core.events.tracking.EventTracker

/** Analytics events of the main screen. */
object Analytics {
    fun logBasket() = EventTracker.getInstance().logEvent("basket_open")

    /** The menu's basket button was tapped. */
    fun logBasketClick() = EventTracker.getInstance().logEvent("basket_button_click")
}

/** Analytics events of the location choice. */
object LocationAnalytics {
    fun logLocation() = EventTracker.getInstance().logEvent("location_change")
}

/** Analytics events of the food cards. */
object AnalyticsEvents {
    /** The user changed a food's count or parameter. */
    fun trackItemUpdate() = EventTracker.getInstance().logEvent("item_update")

    /** The user opened a food's picture. */
    fun trackImageOpen() = EventTracker.getInstance().logEvent("image_open")
}

/** Analytics events of the feedback section. */
object AnalyticsManager {
    /** The user opened the form to write feedback. */
    fun FeedbacksSendWrite() = EventTracker.getInstance().logEvent("feedbacks_send_write")
}
