/*
 * A compound view that inflates a layout holding an icon, a date text and a mask text, and places
 * the icon before or after the text. XML attributes read in init set the icon, its tint, the
 * spacing, the position, the text appearance, the ellipsizing and the line count. onFinishInflate
 * then turns the position into RelativeLayout rules. Later setters change the icon, the visible
 * text and the shared text style. The mask view only ever receives the text style.
 */
package com.norneno.presentation.base.view

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import app.core.ResourceIds
import app.core.utils.ContextUtils
import app.core.utils.ResourceUtils
import app.core.utils.ViewUtils
import app.core.utils.bindView
import app.core.utils.getColorCompat
import app.core.utils.setTextStyle
import com.NorneNo.KurskMakPizza.R
import java.util.Date

class IconDateTextView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        @AttrRes defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    private val iconContainerLazy = bindView<View>(R.id.custom_icon_child_container)
    private val iconViewLazy = bindView<IconImageView>(R.id.custom_icon_date_icon)
    private val dateViewLazy = bindView<DateTextView>(R.id.custom_icon_date_text)
    private val maskViewLazy = bindView<DateTextView>(R.id.custom_icon_date_mask)

    /**
     * Starts at 0, the same as iconPosition's default, so with position 0 updateLayout changes
     * nothing and the inflated layout's rules stay as they are; a read position of 1 differs, so
     * the rules are applied and this becomes 1.
     */
    private var lastIconPosition: Int = 0

    private val iconContainer get() = iconContainerLazy.value

    /**
     * Gap in pixels, applied as the date view's margin on the side that faces the icon.
     */
    private var iconSpacing: Int = 0

    private val iconView get() = iconViewLazy.value

    private val dateView get() = dateViewLazy.value

    private val maskView get() = maskViewLazy.value

    /**
     * 0 puts the icon at the start with the text after it; any other value puts the text at the
     * start and the icon after it.
     */
    private var iconPosition: Int = 0

    private fun updateLayout() {
        if (lastIconPosition == iconPosition) return

        // Each branch removes the rule the other branch adds, so switching sides never leaves both
        // views placed relative to each other; children whose params are not RelativeLayout params
        // are left untouched.
        when (iconPosition) {
            0 -> {
                // icon
                (iconContainer.layoutParams as? RelativeLayout.LayoutParams)?.run {
                    addRule(RelativeLayout.ALIGN_PARENT_START)
                    removeRule(RelativeLayout.END_OF)
                }

                // date
                (dateView.layoutParams as? RelativeLayout.LayoutParams)?.run {
                    addRule(RelativeLayout.END_OF, iconContainer.id)
                    removeRule(RelativeLayout.ALIGN_PARENT_START)
                    marginStart = iconSpacing
                    marginEnd = 0
                }
            }
            else -> {
                // icon
                (iconContainer.layoutParams as? RelativeLayout.LayoutParams)?.run {
                    addRule(RelativeLayout.END_OF, dateView.id)
                    removeRule(RelativeLayout.ALIGN_PARENT_START)
                }

                // date
                (dateView.layoutParams as? RelativeLayout.LayoutParams)?.run {
                    addRule(RelativeLayout.ALIGN_PARENT_START)
                    removeRule(RelativeLayout.END_OF)
                    marginStart = 0
                    marginEnd = iconSpacing
                }
            }
        }

        lastIconPosition = iconPosition
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // This is called only for views inflated from XML, after init has read the position, so a
        // view built in code keeps the inflated layout's arrangement.
        updateLayout()
    }

    init {
        // The icon, date and mask children used below exist only after this inflation.
        inflate(context, R.layout.custom_icon_date_text_view, this)

        if (attrs != null) {
            // No default style or style resource is given here, so defStyle reaches only the
            // superclass and unset attributes take the fallbacks below.
            context.theme.obtainStyledAttributes(attrs, ResourceIds.IconDateTextView, 0, 0).apply {
                try {

                    // Indices are positions in ResourceIds.IconDateTextView and must follow its
                    // order.
                    val iconRes = getResourceId(4, 0)
                    val iconTintId = getResourceId(0, 0)

                    // An unset tint falls back to black, and MULTIPLY with black turns every
                    // visible icon pixel black.
                    val iconTint = if (iconTintId == 0) Color.BLACK
                    else context.getColorCompat(iconTintId)

                    iconView.apply {
                        setImageResource(iconRes)
                        setColorFilter(iconTint, PorterDuff.Mode.MULTIPLY)
                    }

                    // -1 marks an unset attribute, and the spacing_big_half dimension is used
                    // instead.
                    iconSpacing = getDimensionPixelOffset(2, -1)
                            .let { if (it == -1) ContextUtils.getDimension(context, R.dimen.spacing_big_half) else it }

                    iconPosition = getInt(1, 0)

                    // With no icon resource the icon view is hidden; setIconResource shows it
                    // again.
                    if (iconRes == 0) ViewUtils.hide(iconView)

                    val textAppearanceRes = getResourceId(7, 0)

                    // 1 maps to START, 2 to MIDDLE and any other value, such as 3, to END; -1
                    // means unset and leaves the view's own ellipsize (see below).
                    val ellipsizeMode = getInt(5, -1)
                    val ellipsize = when (ellipsizeMode) {
                        1 -> TextUtils.TruncateAt.START
                        2 -> TextUtils.TruncateAt.MIDDLE
                        else -> TextUtils.TruncateAt.END
                    }

                    // -1 means unset, and the date view's maxLines is then left as it is.
                    val lines = getInt(6, -1)

                    dateView.apply {
                        this.setTextStyle(textAppearanceRes)
                    }
                    maskView.apply {
                        this.setTextStyle(textAppearanceRes)
                    }
                    if (ellipsizeMode != -1) dateView.ellipsize = ellipsize
                    if (lines != -1) dateView.maxLines = lines
                } finally {
                    recycle()
                }
            }
        }
    }

    /**
     * Keeps the current tint, unlike setIconResource with clearColor set.
     */
    fun setIcon(@DrawableRes icon: Int) = setIconResource(icon, clearColor = false)

    fun setText(@StringRes textId: Int) {
        dateView.text = ResourceUtils.getString(textId)
    }

    /**
     * A null date is ignored and the previous text stays.
     */
    fun setDate(value: Date?) {
        value ?: return
        dateView.setDate(value)
    }


    /**
     * Colors only the date view; the mask keeps its color.
     */
    fun setTextColor(@ColorInt color: Int) {
        dateView.setTextColor(color)
    }

    fun setTextStyle(@StyleRes styleId: Int) {
        dateView.setTextStyle(styleId)
        maskView.setTextStyle(styleId)
    }

    fun setText(text: String?) {
        text ?: return
        dateView.text = text
    }

    /**
     * Setting null leaves the text unchanged, and a non-null value is turned into a String, which
     * drops any spans.
     */
    var text: CharSequence?
        get() = dateView.text
        set(value) = setText(value?.toString())

    /**
     * Always shows the icon, even one hidden in init; clearColor also removes the tint read from
     * XML.
     */
    fun setIconResource(@DrawableRes icon: Int, clearColor: Boolean) {
        if (clearColor) {
            iconView.clearColorFilter()
        }
        iconView.setImageResource(icon)
        ViewUtils.show(iconView)
    }
}
