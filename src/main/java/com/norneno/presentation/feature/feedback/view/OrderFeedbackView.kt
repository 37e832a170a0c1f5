/*
 * Shows the feedback entries of one order as a non-expandable vertical list, with an empty-state
 * text and a progress indicator. setResponse fills the list and toggles the empty text.
 * showLoading and hideLoading toggle the progress view. Clicks on entries go to the listener given
 * to setOrderFeedbackListener. Child views are found by id through findViewCached.
 */
package com.norneno.presentation.feature.feedback.view

import android.animation.LayoutTransition
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.AttrRes
import androidx.annotation.IdRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.NorneNo.KurskMakPizza.R
import app.core.ViewIds
import app.core.utils.CollectionUtils
import app.core.utils.ViewUtils
import com.norneno.data.dto.feedback.OrderFeedback
import com.norneno.data.dto.feedback.OrderFeedbackResponse
import com.norneno.presentation.base.view.LoadingView
import com.norneno.presentation.base.view.base.BaseTextView
import com.norneno.presentation.feature.feedback.adapter.OrderFeedbackAdapter

class OrderFeedbackView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), LoadingView {

    private val orderFeedbackAdapter = OrderFeedbackAdapter()

    /**
     * The layout is inflated first because the recycler lookups below need it. LayoutTransition
     * animates the later show and hide calls on child views.
     */
    init {
        inflate(context, R.layout.custom_order_feedback, this)
        layoutTransition = LayoutTransition()
        orderFeedbackAdapter.setExpandable(false)
        findViewCached<RecyclerView>(ViewIds.orderFeedbackRecycler).adapter = orderFeedbackAdapter
        findViewCached<RecyclerView>(ViewIds.orderFeedbackRecycler).layoutManager = LinearLayoutManager(context)
    }

    private fun bindOrderItems(response: OrderFeedbackResponse?) {
        val feedback = response?.items

        // Whatever CollectionUtils.isEmpty treats as empty shows the empty text and clears the
        // adapter, so entries from an earlier response are not left behind.
        if (CollectionUtils.isEmpty(feedback)) {
            ViewUtils.show(findViewCached<BaseTextView>(ViewIds.orderFeedbackEmpty))
            orderFeedbackAdapter.clearItems()
        } else {
            ViewUtils.hide(findViewCached<BaseTextView>(ViewIds.orderFeedbackEmpty))
            orderFeedbackAdapter.setItems(feedback)
        }
    }

    fun setResponse(response: OrderFeedbackResponse?) {
        // The recycler is made visible on every response, even an empty one, alongside the empty
        // text.
        ViewUtils.show(findViewCached<RecyclerView>(ViewIds.orderFeedbackRecycler))
        bindOrderItems(response)
    }

    override fun showLoading() {
        ViewUtils.show(findViewCached<View>(ViewIds.orderFeedbackProgress))
    }

    override fun hideLoading() {
        ViewUtils.hide(findViewCached<View>(ViewIds.orderFeedbackProgress))
    }

    fun setOrderFeedbackListener(orderFeedbackListener: ((OrderFeedback) -> Unit)?) {
        orderFeedbackAdapter.setOnClick(orderFeedbackListener)
    }

    /**
     * Created on first lookup; it maps ids to views found under this layout.
     */
    private var viewCache: HashMap<Int, View?>? = null

    // Looks a view up by id once and caches it for later calls
    fun <V : View> findViewCached(@IdRes id: Int): V {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // A null entry counts as a miss, so the lookup below runs again on each call until a view
        // is found.
        var view: V? = viewCache!![id] as V?
        if (view == null) {
            view = findViewById<View>(id) as V
            viewCache!![id] = view
        }

        return view!!
    }
}
