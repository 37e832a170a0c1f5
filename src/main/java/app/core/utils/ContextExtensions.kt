package app.core.utils

import android.content.Context
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.NorneNo.KurskMakPizza.R
import com.norneno.domain.App
import kotlin.math.roundToInt

object ResourceUtils {
    fun getString(@StringRes id: Int): String = App.instance.getString(id)

    /** The string resource with this entry name, or "" when there is none. */
    fun getString(name: String): String {
        val id = App.instance.resources.getIdentifier(name, "string", App.instance.packageName)
        return if (id == 0) "" else getString(id)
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
    fun getDimension(context: Context, @DimenRes id: Int): Int = context.resources.getDimensionPixelSize(id)

    fun getDrawable(context: Context, @androidx.annotation.DrawableRes id: Int): android.graphics.drawable.Drawable? =
        ContextCompat.getDrawable(context, id)
}

/** A dimension in whole pixels. */
fun Context.dimenPx(@DimenRes id: Int): Int = resources.getDimensionPixelSize(id)
