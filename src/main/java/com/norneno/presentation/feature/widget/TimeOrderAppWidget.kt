/*
 * Shows a home-screen widget with the user's first active order and a live countdown for it, or an
 * empty state when there is none. Each refresh builds a RemoteViews chosen by the widget's
 * reported size and wires taps to the order history and to a refresh intent. It then shows a
 * progress indicator and, after 300 ms, requests orders through the injected controller. The
 * result goes to applyOrder, which fills in the time, status and prepayment and starts an
 * OrderCountdownTimer; its ticks push new timer text and its finish triggers another refresh.
 * Timers and last shown orders are kept per widget id in companion maps, so a resize can redraw
 * the last order at once before fetching again.
 */
package com.norneno.presentation.feature.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.View
import android.widget.RemoteViews
import android.widget.TextView
import common.core.data.api.response.OrdersResponse
import app.core.utils.ContextUtils
import app.core.utils.ResourceUtils
import app.core.utils.dpToPx
import app.core.utils.setTextStyle
import common.core.presentation.feature.history.formatter.DurationFormatter
import common.core.presentation.feature.history.timer.OrderCountdownTimer
import com.NorneNo.KurskMakPizza.R
import com.norneno.data.dto.history.Order
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.domain.App
import com.norneno.domain.network.callback.RequestBuilder
import com.norneno.domain.requests.WidgetRequest
import com.norneno.domain.controller.NorneNoController
import com.norneno.domain.helpers.OrderStatusHelper
import com.norneno.domain.date.DateFormatter
import com.norneno.presentation.feature.locations.activity.LocationActivity
import com.norneno.presentation.feature.main.activity.MainActivity
import com.norneno.presentation.utils.ThemeColorUtils
import java.util.Locale
import javax.inject.Inject

/**
 * Implementation of App Widget functionality.
 */
class TimeOrderAppWidget : AppWidgetProvider() {

    /**
     * Filled by the init block; lateinit, so it must be injected before any RefreshTask runs.
     */
    @Inject
    lateinit var norneNoController: NorneNoController

    private val iconTint = Color.WHITE
    /**
     * Formats the order time as hours and minutes in the device locale for the date line.
     */
    private val timeFormat = DateFormatter("HH:mm", Locale.getDefault())

    init {
        // Injection runs in the constructor, so every instance the system creates has the
        // controller before any callback uses it.
        App.instance.appComponent.widgetComponent().inject(this)
    }

    /**
     * Returns the minimum width in dp from the options bundle, or 0 when the bundle is null or
     * lacks the key; the two getters below follow the same rule.
     */
    private fun getMinWidth(params: Bundle?): Int {
        return if (params != null && params.containsKey(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH)) {
            params[AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH] as Int
        } else {
            0
        }
    }

    private fun getMaxWidth(params: Bundle?): Int {
        return if (params != null && params.containsKey(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH)) {
            params[AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH] as Int
        } else {
            0
        }
    }

    private fun getMaxHeight(params: Bundle?): Int {
        return if (params != null && params.containsKey(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT)) {
            params[AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT] as Int
        } else {
            0
        }
    }

    override fun onAppWidgetOptionsChanged(
        context: Context ?,
        appWidgetManager: AppWidgetManager ?,
        appWidgetId: Int,
        newOptions: Bundle ?
    ) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)

        // Both are needed to rebuild and push views; without them the resize is ignored.
        if (context == null || appWidgetManager == null) {
            return
        }

        // Passing true makes refreshWidget redraw the cached order at once and refetch without the
        // progress indicator.
        refreshWidget(context, appWidgetManager, appWidgetId, true)
    }

    override fun onDeleted(context: Context ?, appWidgetIds: IntArray ?) {
        appWidgetIds?.forEach {
            // Stops the countdown of each removed widget so its ticks no longer push updates for
            // that id.
            countdownTimers[it]?.cancel()
        }
    }

    override fun onReceive(context: Context ?, intent: Intent ?) {
        super.onReceive(context, intent)
        // A missing id yields INVALID_APPWIDGET_ID, which the check below rejects.
        val appWidgetId = intent?.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
        val update = intent?.getBooleanExtra("UPDATE_APPWIDGET", false)
        if (context == null || appWidgetId == null || appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            return
        }

        // The extra defaults to false, so only intents carrying UPDATE_APPWIDGET set to true reach
        // the refresh; standard broadcasts are still handled by super.onReceive above.
        if (update != null && !update) {
            return
        }

        val manager = AppWidgetManager.getInstance(context)
        refreshWidget(context, manager, appWidgetId)
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        for (appWidgetId in appWidgetIds) {
            refreshWidget(context, appWidgetManager, appWidgetId)
        }
    }

    private fun refreshWidget(
            context: Context,
            manager: AppWidgetManager,
            appWidgetId: Int,
            sizeChanged: Boolean = false
    ) {
        // New views each time, so the layout follows the widget's current size.
        val views = createViews(context, manager, appWidgetId)

        // Open the order history when the widget is tapped
        val intent = Intent(context, LocationActivity::class.java).apply {
            putExtra(MainActivity.EXTRA_REDIRECT_MENU_ITEM, MenuTypeItem.ORDER_HISTORY)
        }
        // Every widget uses request code 0 and the same intent, so all widgets share one pending
        // intent.
        val pendingIntent: PendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)
        views.setOnClickPendingIntent(R.id.widget_time_order_container, pendingIntent)
        // Calls setImageResource by name on the background view, which is then tinted with the
        // theme's primary color.
        views.setInt(R.id.widget_time_order_top_container_background, "setImageResource", R.drawable.bg_widget_timer_order_top)
        views.setInt(R.id.widget_time_order_top_container_background, "setColorFilter", ThemeColorUtils.getPrimaryColor(context))
        // The refresh icon is tinted white; if no bitmap is produced, the layout's own image
        // stays.
        ContextUtils.getTintedBitmap(context, R.drawable.ic_refresh_round_small, iconTint)?.let {
            views.setImageViewBitmap(R.id.widget_time_order_refresh, it)
        }

        views.setOnClickPendingIntent(R.id.widget_time_order_refresh, RefreshIntentFactory.create(context, appWidgetId))

        // Pushes the base layout first; order content is filled in later by applyOrder.
        manager.updateAppWidget(appWidgetId, views)
        // On resize, the cached order is shown again at once; a null entry gives the empty state.
        if (sizeChanged) {
            applyOrder(views, lastOrders[appWidgetId], context, manager, appWidgetId)
        }
        
        // The progress indicator appears only for a normal refresh, not after a resize.
        scheduleRefresh(views, context, manager, appWidgetId, !sizeChanged)
    }

    private fun scheduleRefresh(views: RemoteViews, context: Context, manager: AppWidgetManager, appWidgetId: Int, showProgress: Boolean) {
        if (showProgress) {
            setLoading(views, true, manager, appWidgetId)
        }
        // Runs the request on the main thread 300 ms later; the task holds this same views object,
        // so later changes build on it.
        Handler(Looper.getMainLooper()).postDelayed(RefreshTask(context, views, manager, appWidgetId), 300)
    }

    private inner class RefreshTask(private val context: Context, private val views: RemoteViews, private val manager: AppWidgetManager, private val appWidgetId: Int) : Runnable {

        override fun run() {
            val request = WidgetRequest(context, null, 20)
            val callback = RequestBuilder<OrdersResponse>().also {
                // On any error the progress is hidden and the empty state shown.
                it.setErrorCallback { e ->
                    setLoading(views, false, manager, appWidgetId)
                    applyOrder(views, null, context, manager, appWidgetId)
                }
                it.setSuccessCallback { response ->
                    setLoading(views, false, manager, appWidgetId)
                    // Takes the first active order in response order; a null list, an empty list
                    // or no active order gives null and so the empty state.
                    val order = response.orders?.filter { order ->
                        OrderStatusHelper.isActive(order)
                    }?.getOrNull(0)
                    applyOrder(views, order, context, manager, appWidgetId)
                }
            }
            norneNoController.execute(request, callback)
        }
    }

    private fun applyOrder(views: RemoteViews, order: Order ?, context: Context, manager: AppWidgetManager, appWidgetId: Int) {
        // Cached before the null check, so an empty result is remembered too.
        lastOrders[appWidgetId] = order
        // Cancels the previous timer so only one timer updates each widget.
        countdownTimers[appWidgetId]?.cancel()
        if (order == null) {
            setEmptyState(views, true)
            manager.updateAppWidget(appWidgetId, views)
            return
        }
        setEmptyState(views, false)
        val countdownTimer = OrderCountdownTimer(order).also {
            // Each tick writes only the timer text but pushes the whole views object.
            it.setOnTick { text, progress ->
                views.setTextViewText(R.id.widget_time_order_timer, text)
                manager.updateAppWidget(appWidgetId, views)
            }
            it.setOnFinished {
                // When the countdown ends, a full refresh refetches and picks the next active
                // order.
                refreshWidget(context, manager, appWidgetId)
            }
            it.start()
        }
        countdownTimers[appWidgetId] = countdownTimer
        // Only resizes the timer on the small layout.
        adjustTimerTextSize(context, views, manager, appWidgetId, order)

        val date = String.format(ResourceUtils.getString(R.string.history_order_time), timeFormat.format(order.date))
        views.setTextViewText(R.id.widget_time_order_date, date)
        // The large layout prefixes the status with its label; the small one shows the status
        // alone.
        views.setTextViewText(R.id.widget_time_order_status, if (isLargeLayout(views)) {
            "${ResourceUtils.getString(R.string.history_order_status)} ${OrderStatusHelper.format(order.status)}"
        } else {
            OrderStatusHelper.format(order.status)
        })

        // The prepayment icon appears only on the small layout and only for prepaid orders.
        views.setViewVisibility(R.id.widget_time_order_prepayment, if (order.prepayment && !isLargeLayout(views)) View.VISIBLE else View.GONE)
        ContextUtils.getTintedBitmap(context, R.drawable.ic_prepayment, iconTint)?.let {
            views.setImageViewBitmap(R.id.widget_time_order_prepayment, it)
        }
        manager.updateAppWidget(appWidgetId, views)
    }

    private fun createViews(context: Context, manager: AppWidgetManager, appWidgetId: Int): RemoteViews {
        val params = getWidgetOptions(appWidgetId, manager)
        // Example: a max width of 250 dp gives floor(220 / 70) = 3 columns, and a max height of
        // 180 dp gives 2 rows, so the 3x2 layout is used.
        val columnsWidth = calculateColumns(getMaxWidth(params))
        val columnsHeight = calculateColumns(getMaxHeight(params))
        return if (columnsWidth >= 3 && columnsHeight >= 2) {
            RemoteViews(context.packageName, R.layout.widget_order_3x2)
        } else {
            RemoteViews(context.packageName, R.layout.widget_order_2x1)
        }
    }

    /**
     * Layouts are told apart by the id the views were built from.
     */
    private fun isLargeLayout(views: RemoteViews) = views.layoutId == R.layout.widget_order_3x2

    private fun adjustTimerTextSize(context: Context, views: RemoteViews, manager: AppWidgetManager, appWidgetId: Int, order: Order ?) {
        if (isLargeLayout(views)) {
            return // no need adjust text size on large widget
        }

        // An off-screen TextView in the timer's style supplies the paint used to measure the text.
        val textView = TextView(context)
        textView.setTextStyle(R.style.TimerTextStyleSmall)

        val paint = textView.paint
        // Available width is the minimum width less 41 dp, in pixels; a 110 dp widget leaves 69
        // dp.
        val timerWidth = context.dpToPx(getMinWidth(getWidgetOptions(appWidgetId, manager)) - 41)
        // With no options the minimum width is 0, so this returns and the layout's own text size
        // stays.
        if (timerWidth <= 0) {
            return
        }
        val textBounds = Rect()
        // Without an order, a placeholder string stands in for the measured text.
        val timerText = if (order == null) {
            "00:00:00"
        } else {
            val countdown = OrderCountdownTimer.getTimeLeft(order)
            DurationFormatter.format(countdown)
        }
        paint.getTextBounds(timerText, 0, timerText.length, textBounds)
        // Scales the size so the text fills the width: with 180 px available, text 240 px wide at
        // 40 px gives 30 px.
        val requiredScale = (timerWidth.toFloat() / textBounds.width()) * paint.textSize
        // Text is only shrunk, never enlarged beyond the style's size.
        val adjustedTextSize = if (requiredScale > paint.textSize) paint.textSize else requiredScale

        views.setTextViewTextSize(R.id.widget_time_order_timer, TypedValue.COMPLEX_UNIT_PX, adjustedTextSize)
    }

    private fun getWidgetOptions(appWidgetId: Int, manager: AppWidgetManager?): Bundle? {
        return manager?.getAppWidgetOptions(appWidgetId)
    }

    /**
     * Columns are (width - 30) / 70 rounded down, with 0 raised to 1: 110 gives 1 and 99 gives 1;
     * a width of 0 gives -1, which still selects the small layout.
     */
    private fun calculateColumns(width: Int) = Math.floor((width.toDouble() - 30) / 70).toInt().let { if (it == 0) 1 else it }

    /**
     * The empty message and the order content are always shown one at a time.
     */
    private fun setEmptyState(views: RemoteViews, isEmptyState: Boolean) {
        views.setViewVisibility(R.id.widget_time_order_empty, if (isEmptyState) View.VISIBLE else View.GONE)
        views.setViewVisibility(R.id.widget_time_order_content_container, if (isEmptyState) View.GONE else View.VISIBLE)
    }

    private fun setLoading(views: RemoteViews, isLoading: Boolean, manager: AppWidgetManager, appWidgetId: Int) {
        // The refresh icon becomes INVISIBLE rather than GONE, so it keeps its space while the
        // progress shows.
        views.setViewVisibility(R.id.widget_time_order_progress, if (isLoading) View.VISIBLE else View.GONE)
        views.setViewVisibility(R.id.widget_time_order_refresh, if (isLoading) View.INVISIBLE else View.VISIBLE)
        manager.updateAppWidget(appWidgetId, views)
    }

    companion object {

        /**
         * Holds one running timer per widget id; because it lives in the companion, a later
         * provider instance can cancel it in applyOrder or onDeleted.
         */
        private val countdownTimers: HashMap<Int, OrderCountdownTimer> = HashMap()

        /**
         * The order each widget shows, set by applyOrder and null when none is shown; kept here
         * for the same reason, so a resize can show it again at once.
         */
        private val lastOrders: HashMap<Int, Order?> = HashMap()

        /** Refreshes every widget of this provider on the home screen. */
        fun updateWidgets(context: Context) {
            // Collects the ids of all placed widgets of this provider.
            val ids = AppWidgetManager.getInstance(context).getAppWidgetIds(ComponentName(context, TimeOrderAppWidget::class.java))
            // Sent as the standard update action with those ids, so super.onReceive passes it to
            // onUpdate; the widget-id check in onReceive then returns without a second refresh.
            context.sendBroadcast(Intent(context, TimeOrderAppWidget::class.java)
                .setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids))
        }
    }
}
