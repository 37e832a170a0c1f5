package com.norneno.domain.requests

import android.util.Base64
import com.norneno.data.dto.feedback.FeedBack
import com.norneno.data.dto.feedback.FeedBackResponse
import com.norneno.data.dto.feedback.FeedBackType
import com.norneno.data.dto.feedback.OrderFeedbackResponse
import java.io.File

/** A page of feedback: everyone's, or the logged-in client's own; the page after lastId, or the first. */
class FeedbackRequest(own: Boolean, limit: Int, lastId: String?) :
    BaseRequest<FeedBackResponse>("GET", "feedback", FeedBackResponse::class.java) {

    override val query: Map<String, String> =
        mapOf("filter" to if (own) "my" else "all", "limit" to limit.toString()) + (lastId?.let { mapOf("last_id" to it) } ?: emptyMap())
}

/** The client's feedback: its text and kind, a photo (sent in Base64) and the order it is about. */
class SendFeedbackRequest(private val text: String, private val type: FeedBackType, private val photo: File?, private val orderId: String?) :
    BaseRequest<FeedBack>("POST", "feedback", FeedBack::class.java) {

    /** Read when the request is sent, off the main thread. */
    override val body: Any?
        get() = mapOf(
            "text" to text,
            "status" to type,
            "image" to photo?.let { Base64.encodeToString(it.readBytes(), Base64.NO_WRAP) },
            "order_id" to orderId
        )
}

/** The logged-in client's orders that await feedback. */
class OrderFeedbackRequest : BaseRequest<OrderFeedbackResponse>("GET", "feedback/orders", OrderFeedbackResponse::class.java)
