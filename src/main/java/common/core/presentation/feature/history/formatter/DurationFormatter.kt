package common.core.presentation.feature.history.formatter

import java.util.Locale

/** A span of time as the order cards show it: "01:05:00". */
object DurationFormatter {

    /** minutes as the server sends them; text that is no number counts as 0. */
    fun format(minutes: String?): String = formatSeconds((minutes?.toLongOrNull() ?: 0) * 60)

    /** A duration in milliseconds; a second begun counts whole. */
    fun format(duration: Long): String = formatSeconds((duration + 999) / 1000)

    fun formatSeconds(seconds: Long): String =
        String.format(Locale.ROOT, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
}
