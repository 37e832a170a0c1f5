/*
 * Handles incoming Firebase Cloud Messaging data messages: the "action" entry picks which menu
 * item and PushType the notification opens with, and which in-app listeners are told. Every branch
 * shows a notification through showNotification, which builds it with PushNotificationBuilder from
 * "title" and "message", registers the "Push" channel on Android 8.0 and later, and posts it.
 * Order status pushes also notify OrderEventReceiver and refresh the home-screen widgets. The two
 * bonus actions forward the message text to OrderEventReceiver.
 */
package com.norneno.data.ws.services

import android.annotation.TargetApi
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

import androidx.core.app.NotificationManagerCompat

import app.core.events.push.PushEventBus
import app.core.presentation.notifications.push.PushNotificationBuilder
import app.core.utils.ResourceUtils

import com.NorneNo.KurskMakPizza.R
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.dto.push.PushType
import com.norneno.domain.receiver.OrderEventReceiver
import com.norneno.presentation.feature.widget.TimeOrderAppWidget
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class NorneNoPushService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        val map = remoteMessage.data
        var action = map["action"]
        val title = map["title"]
        val message = map["message"]

        // A message without an action is mapped to "no", which no branch names, so it lands in the
        // else branch as a plain notification.
        if (action == null) {
            action = "no"
        }


        when (action) {
            "change_status_order" -> {
                showNotification(title, message, MenuTypeItem.ORDER_HISTORY, PushType.ORDER)

                PushEventBus.post(PushType.ORDER)

                OrderEventReceiver.sendOrderStatusChanged(this)
                TimeOrderAppWidget.updateWidgets(this)
            }

            "new_special_offer" -> {
                showNotification(title, message, MenuTypeItem.SALE, PushType.SALE)
                PushEventBus.post(PushType.SALE)
            }

            "bonuses_accrual" -> {
                showNotification(title, message, MenuTypeItem.MENU, PushType.BONUSES_EXPIRE)
                OrderEventReceiver.sendBonusesExpiration(this, message)
                PushEventBus.post(PushType.BONUSES_EXPIRE)
            }

            "bonuses_expiration" -> {
                showNotification(title, message, MenuTypeItem.MENU, PushType.BONUSES_EXPIRE)
                OrderEventReceiver.sendBonusesExpiration(this, message)
                PushEventBus.post(PushType.BONUSES_EXPIRE)
            }

            else -> {
                showNotification(title, message, MenuTypeItem.NOTIFICATION, PushType.PLAIN)
                PushEventBus.post(PushType.NOTIFICATION)
            }
        }
    }

    private fun showNotification(title: String?, message: String?, menuItem: MenuTypeItem, pushType: PushType) {
        val notification = PushNotificationBuilder(this).build(title, message, CHANNEL_ID, menuItem, pushType)
        val notificationManager = NotificationManagerCompat.from(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel()
        }
        // The id is the PushType ordinal, so a new push of the same type replaces the one already
        // shown instead of stacking; the two bonus actions share BONUSES_EXPIRE and so replace
        // each other.
        notificationManager.notify(pushType.ordinal, notification)
    }

    @TargetApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel() {
        val name = ResourceUtils.getString(R.string.app_name)
        val importance = NotificationManager.IMPORTANCE_DEFAULT
        val channel = NotificationChannel(CHANNEL_ID, name, importance)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannels(listOf(channel))
    }

    companion object {
        private const val CHANNEL_ID = "Push"
    }
}
