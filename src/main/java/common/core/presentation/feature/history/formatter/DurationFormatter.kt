package common.core.presentation.feature.history.formatter

import java.util.Locale

object DurationFormatter {
    /** A duration in milliseconds as hours, minutes and seconds: "01:05:09". */
    fun format(duration: Long): String {
        val seconds = duration / 1000
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
    }
}
