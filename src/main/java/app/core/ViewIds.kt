package app.core

import com.NorneNo.KurskMakPizza.R

/** The ids of views the custom views look up in their own layouts. */
object ViewIds {
    val customDateTimeDay: Int = R.id.customDateTimeDay
    val customDateTimeMonth: Int = R.id.customDateTimeMonth
    val customDateTimeYear: Int = R.id.customDateTimeYear
    val orderFeedbackRecycler: Int = R.id.order_feedback_recycler
    val orderFeedbackEmpty: Int = R.id.order_feedback_empty
    val orderFeedbackProgress: Int = R.id.order_feedback_progress

    val progressDone: Int = R.id.progressDone
    val progressBar: Int = R.id.progressBar
    val progressBackground: Int = R.id.progressBackground
}
