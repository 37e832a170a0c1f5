package app.core

import com.NorneNo.KurskMakPizza.R

/** The ids of views that several files look up. */
object ViewIds {
    val orderFeedbackRecycler: Int = R.id.order_feedback_recycler
    val orderFeedbackEmpty: Int = R.id.order_feedback_empty
    val orderFeedbackProgress: Int = R.id.order_feedback_progress
}
