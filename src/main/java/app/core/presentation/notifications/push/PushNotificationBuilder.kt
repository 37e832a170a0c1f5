package app.core.presentation.notifications.push

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.NorneNo.KurskMakPizza.R
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.dto.push.PushType
import com.norneno.presentation.feature.locations.activity.LocationActivity
import com.norneno.presentation.feature.main.activity.MainActivity

/** The notification of a push message; a tap opens the app on the menu section it names. */
class PushNotificationBuilder(private val context: Context) {

    fun build(title: String?, message: String?, channelId: String, menuItem: MenuTypeItem, pushType: PushType): Notification {
        val intent = Intent(context, LocationActivity::class.java)
            .putExtra(MainActivity.EXTRA_REDIRECT_MENU_ITEM, menuItem)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        // One request code per push type, so the intents of notifications of other types are kept.
        val pendingIntent = PendingIntent.getActivity(context, pushType.ordinal, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        return NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.mipmap.ic_icon)
            .setContentTitle(title)
            .setContentText(message)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .build()
    }
}
