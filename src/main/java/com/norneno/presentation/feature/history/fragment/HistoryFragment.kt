/*
 * Shows the client's orders in a HistoryAdapter and keeps them current. load sends an
 * OrdersRequest and replaces the adapter's list; it runs when the view is made, when an active
 * order's countdown ends and when an order push arrives. The push listener is added with the view
 * and removed in onDestroyView. An order opens the details screen for a result, and a section sent
 * back is opened through the activity's Navigator.
 */
package com.norneno.presentation.feature.history.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.events.push.PushEventBus
import app.core.ui.base.activity.BaseActivity
import app.core.ui.base.fragment.BaseFragment
import app.core.ui.screen.main.Navigator
import app.core.utils.setVisible
import com.NorneNo.KurskMakPizza.R
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.dto.push.PushType
import com.norneno.domain.logging.AppLogger
import com.norneno.domain.network.callback.RequestBuilder
import com.norneno.domain.requests.OrdersRequest
import com.norneno.presentation.feature.history.activity.HistoryOrderDetailsActivity
import com.norneno.presentation.feature.history.adapter.HistoryAdapter
import com.norneno.presentation.feature.main.activity.MainActivity
import common.core.data.api.response.OrdersResponse

/**
 * The order history section: the client's orders from the server, newest first. An order opens its
 * details, which may send the main screen on to the basket or the feedback.
 */
class HistoryFragment : BaseFragment() {
    /** An order-status push message loads the list again, with the orders' new statuses. */
    private val pushListener: (PushType) -> Unit = { type -> if (type == PushType.ORDER) view?.let { load(it) } }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view.findViewById<RecyclerView>(R.id.section_list)
        list.layoutManager = LinearLayoutManager(view.context)
        // An order whose countdown ran out has moved on: the list is loaded again.
        list.adapter = HistoryAdapter({ HistoryOrderDetailsActivity.start(this, it, REQUEST_DETAILS) }, { load(view) })
        load(view)
        // Added only after the adapter is set, because a push calls load, which casts the list's
        // adapter.
        PushEventBus.addListener(pushListener)
    }

    override fun onDestroyView() {
        // Removed before the view goes, since the listener reaches load through view.
        PushEventBus.removeListener(pushListener)
        super.onDestroyView()
    }

    private fun load(view: View) {
        // The adapter and empty view are looked up in the given view each time, so load always
        // works on the view it is called with.
        val adapter = view.findViewById<RecyclerView>(R.id.section_list).adapter as HistoryAdapter
        val empty = view.findViewById<View>(R.id.section_empty)
        val builder = RequestBuilder<OrdersResponse>()
        builder.setSuccessCallback {
            // A response without orders clears the list.
            adapter.setOrders(it.orders.orEmpty())
            empty.setVisible(adapter.itemCount == 0)
        }
        builder.setErrorCallback {
            AppLogger.logException(it)
            // On failure the list keeps what it had, and the empty view shows only if nothing was
            // loaded before.
            empty.setVisible(adapter.itemCount == 0)
        }
        (requireActivity() as BaseActivity).requestController().execute(OrdersRequest(), builder)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        @Suppress("DEPRECATION")
        super.onActivityResult(requestCode, resultCode, data)
        @Suppress("DEPRECATION")
        val section = data?.getSerializableExtra(MainActivity.EXTRA_REDIRECT_MENU_ITEM) as? MenuTypeItem
        if (requestCode == REQUEST_DETAILS && resultCode == Activity.RESULT_OK && section != null) {
            (activity as? Navigator)?.open(section)
        }
    }

    private companion object {
        /**
         * Request code of the details screen; results with any other code are ignored here.
         */
        const val REQUEST_DETAILS = 13
    }
}
