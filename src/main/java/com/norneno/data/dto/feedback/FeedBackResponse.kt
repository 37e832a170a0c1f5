package com.norneno.data.dto.feedback

import com.google.gson.annotations.SerializedName

/** One page of the feedback list. */
class FeedBackResponse(@SerializedName("feedback") val items: List<FeedBack>?)
