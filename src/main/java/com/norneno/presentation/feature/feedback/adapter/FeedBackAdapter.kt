package com.norneno.presentation.feature.feedback.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.NorneNo.KurskMakPizza.R
import com.norneno.data.dto.feedback.FeedBack
import com.norneno.data.dto.feedback.FeedBackType
import com.norneno.data.dto.feedback.OrderFeedbackResponse
import com.norneno.presentation.base.adapter.loading.LoadMoreAdapter
import com.norneno.presentation.feature.feedback.view.FeedBackFilter
import com.norneno.presentation.feature.feedback.view.FeedBackItemView
import com.norneno.presentation.feature.feedback.view.SendFeedbackItemView
import java.io.File

/**
 * The feedback list: the form to write feedback first, then the feedback of the filter, a page at
 * a time.
 */
class FeedBackAdapter : LoadMoreAdapter<FeedBack, RecyclerView.ViewHolder>() {

    companion object {
        private const val TYPE_SEND = 0
        private const val TYPE_FEEDBACK = 1
    }

    private var filterType: FeedBackFilter? = null
    private var sendItemView: SendFeedbackItemView? = null
    private lateinit var list: RecyclerView
    private var attachedFile: File? = null
    private var orderResponse: OrderFeedbackResponse? = null

    private var sendListener: ((String, FeedBackType, File?, String?) -> Unit)? = null
    private var photoListener: ((Boolean) -> Unit)? = null
    private var loadingListener: ((Boolean) -> Unit)? = null

    /** The form comes before the feedback. */
    override val dataCount: Int
        get() = items.size + 1

    override fun getContentViewType(position: Int) = if (position == 0) TYPE_SEND else TYPE_FEEDBACK

    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = if (viewType == TYPE_SEND) R.layout.item_send_feedback else R.layout.item_feedback
        val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        // The form takes the whole width when the list has several columns.
        (view.layoutParams as? StaggeredGridLayoutManager.LayoutParams)?.isFullSpan = viewType == TYPE_SEND
        if (view is SendFeedbackItemView) {
            sendItemView = view
            list = parent as RecyclerView
            view.setPhoto(attachedFile)
            // The form waits for the orders it offers.
            orderResponse?.let { view.setOrders(it) } ?: view.showLoading()
            loadingListener?.invoke(orderResponse == null)
        }
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        // Bound each time it is shown: a reload takes the form off the list, which drops the order it was to open for.
        if (view is SendFeedbackItemView) view.bind({ photoListener?.invoke(it) }, ::send, list)
        (view as? FeedBackItemView)?.bind(getItem(position - 1), filterType)
    }

    /** The kind is the one thing the form must have: without it nothing is sent. */
    private fun send(text: String, type: FeedBackType?, file: File?, orderId: String?) {
        type ?: return
        sendListener?.invoke(text, type, file, orderId)
    }

    fun getFilter(): FeedBackFilter? = filterType

    fun setFilter(filter: FeedBackFilter) {
        filterType = filter
    }

    fun setSendListener(listener: ((String, FeedBackType, File?, String?) -> Unit)?) {
        sendListener = listener
    }

    fun setPhotoListener(listener: ((Boolean) -> Unit)?) {
        photoListener = listener
    }

    /** Told whether the form waits for its orders. */
    fun setLoadingListener(listener: ((Boolean) -> Unit)?) {
        loadingListener = listener
    }

    fun setAttachedFile(file: File?) {
        attachedFile = file
        sendItemView?.setPhoto(file)
    }

    fun setOrderResponse(response: OrderFeedbackResponse?) {
        orderResponse = response
        sendItemView?.let {
            it.hideLoading()
            it.setOrders(response)
            loadingListener?.invoke(false)
        }
    }

    /** Empties the form once its feedback was sent. */
    fun reset() {
        attachedFile = null
        sendItemView?.reset()
    }
}
