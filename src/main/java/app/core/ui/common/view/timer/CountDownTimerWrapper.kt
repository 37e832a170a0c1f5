package app.core.ui.common.view.timer

import android.os.CountDownTimer
import com.norneno.domain.date.CalendarSource
import java.util.Date
import java.util.Locale

/** Counts down to date each second, telling the time left as "HH:mm:ss" put into pattern. */
class CountDownTimerWrapper(private val date: Date) {

    /** The text of a tick; %1$s is the time left. */
    var pattern: String = "%1\$s"

    private var onTick: ((String) -> Unit)? = null
    private var onFinish: (() -> Unit)? = null
    private var timer: CountDownTimer? = null

    fun setOnTick(listener: (String) -> Unit) {
        onTick = listener
    }

    fun setOnFinish(listener: () -> Unit) {
        onFinish = listener
    }

    fun start() {
        timer?.cancel()
        timer = object : CountDownTimer(date.time - CalendarSource.now().timeInMillis, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                onTick?.invoke(String.format(pattern, format(millisUntilFinished)))
            }

            override fun onFinish() {
                onFinish?.invoke()
            }
        }.start()
    }

    fun cancel() {
        timer?.cancel()
    }

    private fun format(millis: Long): String {
        val seconds = millis / 1000
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
    }
}
