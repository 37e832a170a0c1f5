package com.norneno.presentation.feature.feedback.view

import android.view.MenuItem
import com.norneno.data.dto.feedback.FeedBackResponse
import com.norneno.data.dto.feedback.FeedBackType
import com.norneno.data.dto.feedback.OrderFeedbackResponse
import com.norneno.presentation.base.view.LoadingView
import com.norneno.presentation.feature.feedback.adapter.FeedBackAdapter
import java.io.File

/**
 * Feedback list screen as seen by its caller. The listeners receive the active filter and page
 * size.
 */
interface FeedBackView : LoadingView {

    fun bindMenuItem(item: MenuItem?)

    fun setItems(response: FeedBackResponse?)

    fun appendItems(response: FeedBackResponse?)

    fun setAdapter(adapter: FeedBackAdapter?)

    fun setLoadMoreListener(listener: ((filter: FeedBackFilter, pageSize: Int, id: String) -> Unit)?)

    fun setUpdateListener(listener: ((filter: FeedBackFilter, pageSize: Int, refresh: Boolean, showProgress: Boolean, fromUser: Boolean) -> Unit)?)

    /**
     * A plain updateItems(refresh) call shows progress and counts as not started by the user.
     */
    fun updateItems(refresh: Boolean, showProgress: Boolean = true, fromUser: Boolean = false)

    fun setSendListener(sendListener: ((tempEmail: String, type: FeedBackType, attachedFilePath: File?, orderId: String?) -> Unit)?)

    /**
     * Told when the user taps the photo of the form, and whether a photo is already attached.
     */
    fun setPhotoListener(listener: ((attached: Boolean) -> Unit)?)

    fun setAttachedFile(attachedFilePath: File?)

    fun setOrderResponse(response: OrderFeedbackResponse?)

    fun isListEmpty() : Boolean

    fun setLoadingListener(listener: ((progress: Boolean) -> Unit)?)

    fun resetAdapter()
}
