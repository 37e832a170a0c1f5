package app.core.ui.screen.feedback.state

import com.norneno.data.dto.feedback.OrderFeedback

/** The order the feedback form is to open with, left by the screen that asked for feedback on it. */
object FeedbackOrderStore {
    private var pendingOrder: OrderFeedback? = null

    fun pendingOrder(): OrderFeedback? = pendingOrder

    fun savePendingOrder(order: OrderFeedback?) {
        pendingOrder = order
    }
}
