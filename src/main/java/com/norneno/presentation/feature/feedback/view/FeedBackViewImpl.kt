/*
 * Hosts the feedback list as a swipe-to-refresh staggered grid and turns user actions into calls
 * on listeners set by its owner. A menu item toggles the filter between all and user feedback,
 * which asks for new items through updateListener. The adapter's load-more callback is forwarded
 * through loadMoreListener. Both listeners receive the current filter and the adapter's page size.
 * Most setters only forward to the adapter, so setAdapter must run before them or their values are
 * dropped.
 */
package com.norneno.presentation.feature.feedback.view

import android.content.res.Configuration
import android.util.AttributeSet
import android.view.MenuItem
import android.widget.FrameLayout
import android.content.Context
import androidx.annotation.AttrRes
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.NorneNo.KurskMakPizza.R
import com.norneno.data.dto.feedback.FeedBack
import com.norneno.data.dto.feedback.FeedBackResponse
import com.norneno.data.dto.feedback.FeedBackType
import com.norneno.data.dto.feedback.OrderFeedbackResponse
import app.core.events.tracking.EventTracker
import app.core.utils.ContextUtils
import app.core.utils.accentColor
import app.core.utils.bindView
import app.core.utils.themeColor
import com.norneno.presentation.base.view.ProgressView
import com.norneno.presentation.base.view.LoadingView
import com.norneno.presentation.base.view.layoutManager.FSStaggeredGridLayoutManager
import com.norneno.presentation.feature.feedback.adapter.FeedBackAdapter
import java.io.File

class FeedBackViewImpl @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), FeedBackView {

    private val refreshLayout by bindView<SwipeRefreshLayout>(R.id.swipe_refresh_feedback)
    private val recyclerView by bindView<RecyclerView>(R.id.list_feedback)
    /**
     * Typed as LoadingView, so only showLoading and hideLoading are used on it.
     */
    private val progressView: LoadingView by bindView<ProgressView>(R.id.progress_view_feedback)

    private var adapter: FeedBackAdapter? = null
    /**
     * Starts as FEEDBACK_ALL. setAdapter replaces it with the adapter's filter when there is one,
     * and each menu tap flips it.
     */
    private var filterType = FeedBackFilter.FEEDBACK_ALL
    private var toggleMenuItem: MenuItem? = null
    private var layoutManager: FSStaggeredGridLayoutManager? = null

    private var loadMoreListener: ((filter: FeedBackFilter, pageSize: Int, id: String) -> Unit)? = null
    private var updateListener: ((filter: FeedBackFilter, pageSize: Int, refresh: Boolean, showProgress: Boolean, fromUser: Boolean) -> Unit)? = null

    /**
     * The pull-to-refresh spinner is cleared before the items are replaced, so a refresh ends
     * whatever the response holds.
     */
    private fun bindResponse(response: FeedBackResponse?) {
        refreshLayout.isRefreshing = false
        adapter?.setItems(response?.items)
    }

    /**
     * Flips to the other filter and asks for a fresh list. updateItems(true) takes the interface
     * defaults, so showProgress is true and fromUser is false.
     */
    private fun toggleFilter() {
        filterType = if (filterType == FeedBackFilter.FEEDBACK_USER) FeedBackFilter.FEEDBACK_ALL else FeedBackFilter.FEEDBACK_USER
        updateItems(true)
    }

    /**
     * The icon tracks the current filter: FEEDBACK_ALL shows ic_feedback_my and FEEDBACK_USER
     * shows ic_feedback_all, both tinted with the toolbar icon colour from the theme. Nothing
     * changes until bindMenuItem has stored an item.
     */
    private fun updateMenuIcon() {
        val tintColor = context.themeColor(R.attr.colorToolbarMenuIcon)

        when (filterType) {
            FeedBackFilter.FEEDBACK_ALL -> {
                toggleMenuItem?.icon = ContextUtils.getTintedDrawable(context, R.drawable.ic_feedback_my, tintColor)
            }
            FeedBackFilter.FEEDBACK_USER -> {
                toggleMenuItem?.icon = ContextUtils.getTintedDrawable(context, R.drawable.ic_feedback_all, tintColor)
            }
        }
    }

    /**
     * A null item, or one without an id, is ignored.
     */
    private fun loadMore(back: FeedBack?) {
        if (back?.id != null) {
            // With no adapter the request is dropped and loadMoreListener is not called.
            val pageSize = adapter?.pageSize ?: return

            loadMoreListener?.invoke(filterType, pageSize, back.id)
        }
    }

    /**
     * A missing adapter or a null item list counts as not empty, because the comparison with true
     * fails for null.
     */
    override fun isListEmpty() = adapter?.items?.isEmpty() == true

    override fun setLoadingListener(listener: ((progress: Boolean) -> Unit)?) {
        adapter?.setLoadingListener(listener)
    }

    override fun showLoading(): Unit = progressView.showLoading()

    /**
     * Also stops the swipe-refresh spinner, so one hide call ends both indicators however the load
     * was started.
     */
    override fun hideLoading() {
        if (refreshLayout.isRefreshing) {
            refreshLayout.isRefreshing = false
        }

        progressView.hideLoading()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Recomputes the span count after a configuration change, but only once setAdapter has
        // created the layout manager.
        layoutManager?.refreshSpanCount()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        refreshLayout.setColorSchemeColors(context.accentColor)

        // A pull refresh asks for an update with refresh false and no progress view, and marks it
        // as coming from the user.
        refreshLayout.setOnRefreshListener {
            updateItems(false, false, true)
        }
    }

    override fun resetAdapter() {
        adapter?.reset()
    }

    override fun setItems(response: FeedBackResponse?) {
        bindResponse(response)
    }

    override fun appendItems(response: FeedBackResponse?) {
        adapter?.appendItems(response?.items)
    }

    override fun bindMenuItem(item: MenuItem?) {
        toggleMenuItem = item

        // The listener toggles the filter, which already requests new items, then updates the
        // icon. It returns true to consume the click.
        item?.setOnMenuItemClickListener {
            toggleFilter()
            updateMenuIcon()
            return@setOnMenuItemClickListener true
        }

        // Sets the icon at once so it matches the filter before any tap.
        updateMenuIcon()
    }

    override fun setAdapter(adapter: FeedBackAdapter?) {
        this.adapter = adapter

        // Takes the adapter's own filter so the view and the adapter agree. With a null adapter or
        // a null filter the previous value stays.
        filterType = adapter?.getFilter() ?: filterType


        // A new layout manager is built on each call and kept in the field for
        // onConfigurationChanged.
        val gridLayoutManager = FSStaggeredGridLayoutManager(context, StaggeredGridLayoutManager.VERTICAL)
                .apply {
                    layoutManager = this
                }

        with(recyclerView) {
            layoutManager = gridLayoutManager
            this.adapter = this@FeedBackViewImpl.adapter
        }

        // Callbacks from the adapter reach loadMoreListener through loadMore, together with
        // the current filter and page size.
        this.adapter?.setOnLoadMore(::loadMore)
    }

    override fun setLoadMoreListener(listener: ((filter: FeedBackFilter, pageSize: Int, id: String) -> Unit)?) {
        loadMoreListener = listener
    }

    override fun setUpdateListener(listener: ((filter: FeedBackFilter, pageSize: Int, refresh: Boolean, showProgress: Boolean, fromUser: Boolean) -> Unit)?) {
        updateListener = listener
    }

    /**
     * The tracking event fires on every call. With no adapter nothing else happens, and
     * updateListener is not called.
     */
    override fun updateItems(refresh: Boolean, showProgress: Boolean, fromUser: Boolean) {
        EventTracker.onFeedbackUpdate()
        adapter?.let {
            val pageSize = it.pageSize

            it.setLoadingVisible(false)
            // The adapter gets the filter and setLoadingVisible(false) before the owner is told to
            // fetch, so the request and the adapter's state match.
            it.setFilter(filterType)

            updateListener?.invoke(filterType, pageSize, refresh, showProgress, fromUser)
        }
    }

    /**
     * This setter and the three below only forward to the adapter. Called before setAdapter they
     * are lost, and a later setAdapter does not pass them on.
     */
    override fun setSendListener(sendListener: ((tempEmail: String, type: FeedBackType, attachedFilePath: File?, orderId: String?) -> Unit)?) {
        adapter?.setSendListener(sendListener)
    }

    override fun setPhotoListener(listener: ((attached: Boolean) -> Unit)?) {
        adapter?.setPhotoListener(listener)
    }

    override fun setAttachedFile(attachedFilePath: File?) {
        adapter?.setAttachedFile(attachedFilePath)
    }

    override fun setOrderResponse(response: OrderFeedbackResponse?) {
        adapter?.setOrderResponse(response)
    }
}
