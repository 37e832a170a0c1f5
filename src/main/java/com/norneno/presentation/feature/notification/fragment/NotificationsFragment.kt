package com.norneno.presentation.feature.notification.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.data.model.notifications.NotificationsResponse
import app.core.events.push.PushEventBus
import app.core.ui.base.activity.BaseActivity
import app.core.ui.base.fragment.BaseFragment
import app.core.utils.setVisible
import com.NorneNo.KurskMakPizza.R
import com.norneno.data.dto.Notification
import com.norneno.data.dto.push.PushType
import com.norneno.domain.logging.AppLogger
import com.norneno.domain.network.callback.RequestBuilder
import com.norneno.domain.requests.NotificationsRequest
import com.norneno.presentation.feature.notification.view.NotificationItemView

/** The notifications section: the client's notifications from the server, or the empty state. */
class NotificationsFragment : BaseFragment() {
    /** A push message of this section's type loads it again. */
    private val pushListener: (PushType) -> Unit = { if (it == PushType.NOTIFICATION) load() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<RecyclerView>(R.id.section_list).layoutManager = LinearLayoutManager(view.context)
        load()
        PushEventBus.addListener(pushListener)
    }

    override fun onDestroyView() {
        PushEventBus.removeListener(pushListener)
        super.onDestroyView()
    }

    private fun load() {
        val list = requireView().findViewById<RecyclerView>(R.id.section_list)
        val empty = requireView().findViewById<View>(R.id.section_empty)
        val builder = RequestBuilder<NotificationsResponse>()
        builder.setSuccessCallback {
            list.adapter = NotificationsAdapter(it.notifications)
            empty.setVisible(it.notifications.isEmpty())
        }
        builder.setErrorCallback {
            AppLogger.logException(it)
            empty.setVisible(true)
        }
        (requireActivity() as BaseActivity).requestController().execute(NotificationsRequest(), builder)
    }

    private class NotificationsAdapter(private val items: List<Notification>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_notification, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
            (holder.itemView as NotificationItemView).bind(items[position])
    }
}
