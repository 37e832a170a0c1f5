package app.core.ui.screen.feedback.state

import com.norneno.data.dto.feedback.OrderFeedback

/** The order the user chose to write feedback about, kept until the feedback form takes it. */
object FeedbackOrderStore {
    private var order: OrderFeedback? = null

    fun pendingOrder(): OrderFeedback? = order

    fun savePendingOrder(order: OrderFeedback?) {
        this.order = order
    }
}
