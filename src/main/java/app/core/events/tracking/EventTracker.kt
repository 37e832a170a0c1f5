package app.core.events.tracking

import android.app.Application
import com.norneno.domain.logging.AppLogger

/** The app's analytics events; they go to the app's log. */
class EventTracker private constructor() {
    private var application: Application? = null

    fun initialize(application: Application) {
        this.application = application
    }

    fun logEvent(name: String) {
        AppLogger.log("event $name (${application?.packageName})")
    }

    companion object {
        private val instance = EventTracker()

        @JvmStatic
        fun getInstance(): EventTracker = instance

        /** The feedback list was loaded anew. */
        @JvmStatic
        fun onFeedbackUpdate() = instance.logEvent("feedback_update")
    }
}
