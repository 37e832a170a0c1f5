/*
 * Shows the time card of one order in the history list: a timer, the order time, the status, a
 * prepayment mark, the delivery or pickup message and an embedded buttons view. bind stores the
 * order, its list position and a position callback, then refreshes the timer and fills the texts.
 * updateTimer either runs an OrderCountdownTimer that writes each tick into the timer text, or
 * shows a fixed duration built from minutesToDone. The timer is rebuilt on attach and cancelled on
 * detach. The expand and map listeners are forwarded to the buttons view.
 */
package com.norneno.presentation.feature.history.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.annotation.AttrRes
import app.common.ui.feature.history.adapter.listener.ExpandListener
import app.core.utils.ResourceUtils
import app.core.utils.bindView
import common.core.presentation.feature.history.formatter.DurationFormatter
import common.core.presentation.feature.history.timer.OrderCountdownTimer
import com.NorneNo.KurskMakPizza.R
import com.norneno.data.dto.history.Order
import com.norneno.domain.date.DateFormatter
import com.norneno.domain.helpers.OrderStatusHelper
import com.norneno.presentation.base.view.shadowRoundedView.ShadowRoundedView
import java.text.SimpleDateFormat
import java.util.Locale

class HistoryTimeOrderItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, @AttrRes defStyleAttr: Int = 0) : ShadowRoundedView(context, attrs, defStyleAttr) {
    private val timerView by bindView<TextView>(R.id.history_item_timer)
    private val timeMessageView by bindView<TextView>(R.id.history_item_time_message)
    private val dateView by bindView<TextView>(R.id.history_item_time_date)
    private val statusView by bindView<TextView>(R.id.history_item_time_status)
    private val prepaymentView by bindView<View>(R.id.history_item_time_prepayment)
    private val buttonsView by bindView<HistoryOrderButtonsView>(R.id.history_item_time_buttons)

    /**
     * Stays null until the first bind; until then updateTimer only cancels.
     */
    private var order: Order? = null
    private var countDownTimer: OrderCountdownTimer? = null
    private var positionClickListener: ((Int) -> Unit)? = null
    private var position = 0
    /**
     * In layout edit mode a plain SimpleDateFormat replaces DateFormatter; both use the pattern
     * "HH:mm", so 18:05 is shown as "18:05".
     */
    private val timeFormat: SimpleDateFormat = if (!isInEditMode) DateFormatter("HH:mm", Locale.getDefault()) else SimpleDateFormat("HH:mm", Locale.getDefault())

    private fun updateTimer() {
        // Cancelling first stops a timer from a previous order from writing into timerView after a
        // rebind.
        countDownTimer?.cancel()

        order?.apply {
            if (OrderStatusHelper.isCountdownRequired(this)) {
                countDownTimer = OrderCountdownTimer(this)
                // When the countdown ends, the callback gets the position stored by the latest
                // bind, read at that moment.
                countDownTimer?.setOnFinished { positionClickListener?.invoke(position) }
                countDownTimer?.setOnTick { time: String, _: Boolean -> timerView.text = time }
                countDownTimer?.start()
            } else {
                timerView.text = DurationFormatter.format(minutesToDone)
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Detaching cancels the timer, so it is built again for the stored order when the card
        // returns to a window.
        updateTimer()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        countDownTimer?.cancel()
    }

    fun bind(order: Order, onClick: () -> Unit, onPositionClick: ((Int) -> Unit)?, position: Int) {
        this.order = order
        this.positionClickListener = onPositionClick
        this.position = position

        setOnClickListener { onClick() }

        updateTimer()

        // The formatted hour is inserted into the history_order_time string.
        dateView.text = String.format(ResourceUtils.getString(R.string.history_order_time), timeFormat.format(order.date))
        statusView.text = ResourceUtils.getString(R.string.history_order_status) + " " + OrderStatusHelper.format(order.status)
        prepaymentView.visibility = if (order.prepayment) View.VISIBLE else View.GONE
        buttonsView.bind(order)
        // A null pickupAddress is treated as delivery; any value selects the pickup message.
        timeMessageView.text = if (order.pickupAddress == null) ResourceUtils.getString(R.string.history_order_time_delivery) else ResourceUtils.getString(R.string.history_order_time_pickup)
    }

    /**
     * Установить слушатель раскрытия [ExpandListener].
     */
    var expandListener: ExpandListener? = null
        get() = field
        set(value) {
            // The value is handed to the buttons view and also kept here so the getter returns it.
            buttonsView.expandListener = value
            field = value
        }

    /**
     * Установить слушатель клика по карте.
     */
    var mapClickListener: ((String) -> Unit)? = null
        get() = field
        set(value) {
            buttonsView.mapClickListener = value
            field = value
        }

    /**
     * Passes the expanded and enabled flags straight to the buttons view's expandMap.
     */
    fun setButtonsState(expanded: Boolean, enabled: Boolean) = buttonsView.expandMap(expanded, enabled)
}
