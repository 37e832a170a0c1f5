package common.core.presentation.feature.history.timer

import android.os.CountDownTimer
import com.norneno.data.dto.history.Order
import common.core.presentation.feature.history.formatter.DurationFormatter

/**
 * Counts down, once a second, to the order's ready or delivery time (timestamp_countdown, epoch seconds).
 * Each tick hands on the time left and whether it is the last one, at zero.
 */
class OrderCountdownTimer(private val order: Order) {
    private var tickListener: ((String, Boolean) -> Unit)? = null
    private var finishListener: (() -> Unit)? = null
    private var timer: CountDownTimer? = null

    fun setOnTick(listener: (time: String, finished: Boolean) -> Unit) {
        tickListener = listener
    }

    fun setOnFinished(listener: () -> Unit) {
        finishListener = listener
    }

    fun start() {
        timer = object : CountDownTimer(getTimeLeft(order), 1000) {
            override fun onTick(millisUntilFinished: Long) {
                tickListener?.invoke(DurationFormatter.format(millisUntilFinished), false)
            }

            override fun onFinish() {
                tickListener?.invoke(DurationFormatter.formatSeconds(0), true)
                finishListener?.invoke()
            }
        }.start()
    }

    fun cancel() {
        timer?.cancel()
    }

    companion object {
        /** Milliseconds until the order is due; 0 when it is past or the order has no countdown. */
        fun getTimeLeft(order: Order): Long =
            ((order.timestampCountdown?.toLongOrNull() ?: 0) * 1000 - System.currentTimeMillis()).coerceAtLeast(0)
    }
}
