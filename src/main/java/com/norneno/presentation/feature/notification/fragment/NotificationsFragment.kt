/*
 * Supplies ListSectionFragment with the notifications request and an adapter built from each
 * response, passing it PushType.NOTIFICATION. Every row is an item_notification view bound to one
 * notification.
 */
package com.norneno.presentation.feature.notification.fragment

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.core.data.model.notifications.NotificationsResponse
import app.core.ui.base.fragment.ListSectionFragment
import com.NorneNo.KurskMakPizza.R
import com.norneno.data.dto.Notification
import com.norneno.data.dto.push.PushType
import com.norneno.domain.requests.NotificationsRequest
import com.norneno.presentation.feature.notification.view.NotificationItemView

/** The notifications section: the client's notifications from the server, or the empty state. */
class NotificationsFragment : ListSectionFragment<NotificationsResponse>(PushType.NOTIFICATION) {
    override fun request() = NotificationsRequest()

    /**
     * A new adapter is made per response, and the list is used as given, in the server's order.
     */
    override fun adapterFor(response: NotificationsResponse): RecyclerView.Adapter<*> = NotificationsAdapter(response.notifications)

    private class NotificationsAdapter(private val items: List<Notification>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int = items.size

        // The anonymous holder only carries the view; binding needs the layout's root to be a
        // NotificationItemView, or the cast throws.
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_notification, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
            (holder.itemView as NotificationItemView).bind(items[position])
    }
}
