package app.core.utils

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.graphics.drawable.Drawable
import android.icu.text.PluralRules
import android.provider.Settings
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.PluralsRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.fragment.app.Fragment
import com.NorneNo.KurskMakPizza.R
import com.norneno.data.dto.ActivityField
import com.norneno.domain.App
import kotlin.math.roundToInt

object ResourceUtils {
    fun getString(@StringRes id: Int): String = App.instance.getString(id)

    /** The string resource with this entry name, or "" when there is none. */
    fun getString(name: String): String {
        val id = App.instance.resources.getIdentifier(name, "string", App.instance.packageName)
        return if (id == 0) "" else getString(id)
    }

    fun getDimensionPx(@DimenRes id: Int): Float = App.instance.resources.getDimension(id)

    fun getQuantityString(@PluralsRes id: Int, quantity: Int, vararg args: Any): String =
        App.instance.resources.getQuantityString(id, quantity, *args)

    /** The tag a fragment is shown under: its class name. */
    fun tagFor(fragment: Fragment): String = fragment.javaClass.name

    /**
     * A count in words. id names the "_few" string of a set; the string of the set named by the
     * locale's plural form of count ("_one", "_many"...) is taken when there is one, else id's.
     */
    fun getPlural(@StringRes id: Int, count: Int, vararg args: Any): String {
        val resources = App.instance.resources
        val form = PluralRules.forLocale(resources.configuration.locales[0]).select(count.toDouble())
        val name = resources.getResourceEntryName(id).removeSuffix("_few") + "_" + form
        val formId = resources.getIdentifier(name, "string", App.instance.packageName)
        return String.format(getString(if (formId == 0) id else formId), *args)
    }
}

fun getString(@StringRes id: Int): String = ResourceUtils.getString(id)

/** A dimension in its own unit (24dp gives 24). */
fun getDimenInt(@DimenRes id: Int): Int =
    App.instance.resources.run { getDimension(id) / displayMetrics.density }.roundToInt()

/** The colour a theme attribute points at; the primary colour by default. */
@ColorInt
fun Context.themeColor(@AttrRes attr: Int = R.attr.colorPrimary): Int {
    val value = TypedValue()
    theme.resolveAttribute(attr, value, true)
    return if (value.resourceId != 0) ContextCompat.getColor(this, value.resourceId) else value.data
}

@ColorInt
fun Context.getColorCompat(@ColorRes id: Int): Int = ContextCompat.getColor(this, id)

fun Context.dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density).roundToInt()

object ContextUtils {
    /** A dimension in pixels. */
    fun getDimension(context: Context, @DimenRes id: Int): Int = context.dimenPx(id)

    fun getDrawable(context: Context, @DrawableRes id: Int): Drawable? =
        ContextCompat.getDrawable(context, id)

    fun dpToPxFloat(context: Context, dp: Float): Float = dp * context.resources.displayMetrics.density

    /** Opens the page in a browser app; the app has no page view of its own, so every page is external. */
    fun openUrl(context: Context, url: String, external: Boolean) =
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))

    /** The drawable in one colour. */
    fun getTintedDrawable(context: Context, @DrawableRes id: Int, @ColorInt color: Int): Drawable? =
        ContextCompat.getDrawable(context, id)?.mutate()?.apply { setTint(color) }

    fun copyToClipboard(context: Context, label: String, text: String?) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text))
    }

    /** A drawable tinted with a colour, as a bitmap (for RemoteViews); null when there is no such drawable. */
    fun getTintedBitmap(context: Context, @DrawableRes id: Int, @ColorInt color: Int): Bitmap? =
        getTintedDrawable(context, id, color)?.toBitmap()
}

/** A dimension in whole pixels. */
fun Context.dimenPx(@DimenRes id: Int): Int = resources.getDimensionPixelSize(id)

fun Fragment.dimenPx(@DimenRes id: Int): Int = requireContext().dimenPx(id)

fun Fragment.resString(@StringRes id: Int): String = getString(id)

fun Context.tintedDrawable(@DrawableRes id: Int, @ColorInt color: Int): Drawable? = ContextUtils.getTintedDrawable(this, id, color)

/** The title of the menu section for the business the theme names. */
object MenuTitleUtils {
    @StringRes
    fun getTitleRes(field: ActivityField?): Int = if (field == ActivityField.FLOWERS) R.string.title_catalog else R.string.title_menu
}

/** The theme's accent colour. */
@get:ColorInt
val Context.accentColor: Int
    get() = themeColor(R.attr.colorAccent)

/** Opens the system settings of the location services. */
fun Context.openLocationSettings() = startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))

fun View.resourceString(@StringRes id: Int): String = context.getString(id)

/** How many columns the menu's grid has in this configuration. */
val Context.spanCount: Int
    get() = resources.getInteger(R.integer.span_count)

/** The rotation of the display from its natural orientation (Surface.ROTATION_*). */
@Suppress("DEPRECATION")
val Context.rotation: Int
    get() = (getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.rotation

object DialogUtils {
    /** A dialog with a title over the content view; shown and dismissed by the caller. */
    fun createDialog(context: Context, title: String, content: View): Dialog =
        AlertDialog.Builder(context).setTitle(title).setView(content).create()
}
