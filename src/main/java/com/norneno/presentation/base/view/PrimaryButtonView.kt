/*
 * A button that takes its label from a string resource given in XML and tints its background with
 * the primary theme color by multiplying. In the layout editor it uses context.getString and
 * R.color.main_color instead of the app utilities. When disabled it drops to 40% opacity.
 */
package com.norneno.presentation.base.view

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import androidx.annotation.AttrRes
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import app.core.ResourceIds
import app.core.utils.ResourceUtils
import com.NorneNo.KurskMakPizza.R
import com.norneno.presentation.utils.ThemeColorUtils

class PrimaryButtonView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        @AttrRes defStyleAttr: Int = 0
) : AppCompatButton(context, attrs, defStyleAttr) {

    init {
        if (attrs != null) {
            val a = context.theme.obtainStyledAttributes(attrs, ResourceIds.PrimaryButtonView, 0, 0)
            // Index 0 of the styleable is the label's string resource. A value of 0 means none was
            // set, and the text is left alone.
            val labelResId = a.getResourceId(0, 0)
            if (labelResId != 0) {
                text = if (isInEditMode) {
                    context.getString(labelResId)
                } else {
                    ResourceUtils.getString(labelResId)
                }
            }
            a.recycle()
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        if (isInEditMode) {
            background?.setColorFilter(
                    ContextCompat.getColor(context, R.color.main_color),
                    PorterDuff.Mode.MULTIPLY
            )
        } else {
            background?.setColorFilter(
                    ThemeColorUtils.getPrimaryColor(context),
                    PorterDuff.Mode.MULTIPLY
            )
        }
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        alpha = if (enabled) 1f else 0.4f
    }
}
