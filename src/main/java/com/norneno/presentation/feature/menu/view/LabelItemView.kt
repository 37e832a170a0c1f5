/*
 * A clickable label chip. bind stores the Label and shows its name with the label's text and
 * background colors. A click reports either that label or null to labelListener, depending on the
 * text view's isSelected state. Selection is not changed here, so whatever sets isSelected decides
 * whether a click selects the label or clears it.
 */
package com.norneno.presentation.feature.menu.view

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.AttrRes
import app.core.utils.bindView
import com.NorneNo.KurskMakPizza.R
import com.norneno.data.dto.foods.Label

class LabelItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
)
    : LinearLayout(context, attrs, defStyleAttr)
{
    var labelListener: ((Label?) -> Unit)? = null

    private var label: Label? = null

    private val labelText by bindView<TextView>(R.id.list_item_label_text)

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Before bind runs, label is null, so an unselected click also reports null.
        labelText.setOnClickListener {
            when {
                it.isSelected -> labelListener?.invoke(null)
                !it.isSelected -> labelListener?.invoke(label)
            }
        }
    }

    fun bind(label: Label) {
        this.label = label
        labelText.text = label.name
        labelText.setTextColor(label.getTextColorInt())
        // The existing background drawable is tinted with MULTIPLY instead of being replaced, so
        // its shape is kept.
        labelText.background.colorFilter = PorterDuffColorFilter(label.getBgColorInt(), PorterDuff.Mode.MULTIPLY)
    }
}
