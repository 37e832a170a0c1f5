/*
 * Gson's target for the notifications list the server sends.
 */
package app.core.data.model.notifications

import com.google.gson.annotations.SerializedName
import com.norneno.data.dto.Notification

class NotificationsResponse(@SerializedName("notifications") val notifications: List<Notification>)
