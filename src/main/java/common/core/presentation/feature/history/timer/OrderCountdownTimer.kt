package common.core.presentation.feature.history.timer

import android.os.CountDownTimer
import com.norneno.data.dto.history.Order
import common.core.presentation.feature.history.formatter.DurationFormatter

/**
 * Counts down to the time an order is due (its timestamp_countdown, in Unix seconds), ticking the
 * time left each second.
 */
class OrderCountdownTimer(private val order: Order) {
    private var timer: CountDownTimer? = null
    private var tickListener: ((String, Boolean) -> Unit)? = null
    private var finishListener: (() -> Unit)? = null

    /** The listener gets the time left as text and whether it has run out. */
    fun setOnTick(listener: (String, Boolean) -> Unit) {
        tickListener = listener
    }

    fun setOnFinished(listener: () -> Unit) {
        finishListener = listener
    }

    /** A countdown already run out shows zero and does not finish again. */
    fun start() {
        val timeLeft = getTimeLeft(order)
        if (timeLeft == 0L) {
            tickListener?.invoke(DurationFormatter.format(0), true)
            return
        }
        timer = object : CountDownTimer(timeLeft, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                tickListener?.invoke(DurationFormatter.format(millisUntilFinished), false)
            }

            override fun onFinish() {
                tickListener?.invoke(DurationFormatter.format(0), true)
                finishListener?.invoke()
            }
        }.start()
    }

    fun cancel() {
        timer?.cancel()
    }

    companion object {
        /** Milliseconds until the order is due; 0 when it is past or the order has no countdown. */
        fun getTimeLeft(order: Order): Long {
            val due = order.timestampCountdown?.toLongOrNull() ?: return 0
            return (due * 1000 - System.currentTimeMillis()).coerceAtLeast(0)
        }
    }
}
