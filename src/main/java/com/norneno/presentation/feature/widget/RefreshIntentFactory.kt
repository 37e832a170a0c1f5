package com.norneno.presentation.feature.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent

/** The refresh button's broadcast: it tells TimeOrderAppWidget to reload one widget. */
object RefreshIntentFactory {
    fun create(context: Context, appWidgetId: Int): PendingIntent {
        val intent = Intent(context, TimeOrderAppWidget::class.java)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            .putExtra("UPDATE_APPWIDGET", true)
        // The widget id is the request code, so each widget keeps its own intent.
        return PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }
}
