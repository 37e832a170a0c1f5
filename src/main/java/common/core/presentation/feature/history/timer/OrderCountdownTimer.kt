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
        val left = (order.timestampCountdown?.toLongOrNull() ?: 0) * 1000 - System.currentTimeMillis()
        timer = object : CountDownTimer(left.coerceAtLeast(0), 1000) {
            override fun onTick(millisUntilFinished: Long) {
                tickListener?.invoke(DurationFormatter.formatSeconds((millisUntilFinished + 999) / 1000), false)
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
}
