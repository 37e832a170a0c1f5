package app.ralvino

/** The chat page's colours, ids and messages. */
data class JivoSettings(
    val pageBackgroundColor: String,
    val footerBackgroundColor: String,
    val separatorTextColor: String,
    val separatorBackgroundColor: String,
    val inputTextColor: String,
    val planeColor: String,
    val agentTextColor: String,
    val clientBackgroundColor: String,
    val placeholderColor: String,
    val timeTextColor: String,
    val siteId: String,
    val widgetId: String,
    val appLink: String,
    val firstMessage: String,
    val startMessage: String?,
    val enterMessage: String?
)
