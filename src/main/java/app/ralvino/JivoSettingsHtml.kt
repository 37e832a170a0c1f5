/*
 * Builds the HTML page for an embedded chat widget by loading a template asset and filling its
 * brace placeholders with colors, ids, a link and messages from JivoSettings. The chained
 * String.replace calls each swap every occurrence of one placeholder. The start and enter messages
 * fall back to string resources when null or empty. A companion flag shared by all instances
 * decides whether FIRST_MESSAGE gets text. If the asset can't be read, the replacements run on a
 * localized message instead.
 */
package app.ralvino

import android.content.Context
import androidx.annotation.StringRes
import app.core.utils.ResourceUtils
import com.NorneNo.KurskMakPizza.R
import java.io.IOException

class JivoSettingsHtml {

    fun buildHtml(context: Context, settings: JivoSettings): String =
            loadTemplate(context)
                .replace("{PAGE_BACKGROUND_COLOR}", settings.pageBackgroundColor)
                .replace("{FOOTER_BACKGROUND_COLOR}", settings.footerBackgroundColor)
                .replace("{SEPARATOR_TEXT_COLOR}", settings.separatorTextColor)
                .replace("{SEPARATOR_BACKGROUND_COLOR}", settings.separatorBackgroundColor)
                .replace("{INPUT_TEXT_COLOR}", settings.inputTextColor)
                .replace("{PLANE_COLOR}", settings.planeColor)
                .replace("{AGENT_BACKGROUND_COLOR}", settings.planeColor)
                .replace("{AGENT_TEXT_COLOR}", settings.agentTextColor)
                .replace("{CLIENT_BACKGROUND_COLOR}", settings.clientBackgroundColor)
                .replace("{PLACEHOLDER_COLOR}", settings.placeholderColor)
                .replace("{TIME_TEXT_COLOR}", settings.timeTextColor)
                .replace("{SITE_ID}", settings.siteId)
                .replace("{WIDGET_ID}", settings.widgetId)
                .replace("{APP_LINK}", settings.appLink)
                .replace("{CLIENT_TEXT_COLOR}", settings.inputTextColor)
                .replace("{START_MESSAGE}", localizedOrDefault(settings.startMessage, R.string.jivo_activate_message))
                .replace("{ENTER_MESSAGE}", localizedOrDefault(settings.enterMessage, R.string.jivo_place_holder))
                .let {
                    // The first message is inserted only for the first page built in this process
                    if (!firstMessageShown) {
                        firstMessageShown = true
                        it.replace("{FIRST_MESSAGE}", settings.firstMessage)
                    } else {
                        // Later builds still strip the placeholder, so the literal {FIRST_MESSAGE}
                        // text never reaches the page.
                        it.replace("{FIRST_MESSAGE}", "")
                    }
                }

    /**
     * Reads the asset into a buffer sized by available() and decodes it with the platform default
     * charset. An IOException is printed, and a resource string is returned instead, so buildHtml
     * always has text to work on.
     */
    private fun loadTemplate(context: Context): String {
        return try {
            context.assets.open("jivo/jivo_sdk_settings.html").use { inputStream ->
                val size = inputStream.available()
                val buffer = ByteArray(size)
                inputStream.read(buffer)
                String(buffer)
            }
        } catch (exception: IOException) {
            exception.printStackTrace()
            ResourceUtils.getString(R.string.jivo_dont_support)
        }
    }

    /**
     * A value such as "Hi" is kept; null or "" gives the resource text, for example
     * jivo_place_holder for the enter message.
     */
    private fun localizedOrDefault(
        dynamicValue: String?,
        @StringRes defaultValueRes: Int
    ): String = if (dynamicValue.isNullOrEmpty())
        ResourceUtils.getString(defaultValueRes)
    else
        dynamicValue

    companion object {

        /**
         * The first buildHtml call sets this and nothing here clears it, so every later call on
         * any instance leaves FIRST_MESSAGE empty.
         */
        private var firstMessageShown = false
    }
}
