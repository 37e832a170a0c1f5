package com.norneno.data.dto.feedback

import com.google.gson.annotations.SerializedName

/** The client's orders that await feedback. */
class OrderFeedbackResponse(@SerializedName("orders") val items: List<OrderFeedback>?)
