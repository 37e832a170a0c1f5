/*
 * Turns an inflated layout holding a wheel picker plus Done and Cancel text buttons into a
 * reusable picker whose data and callbacks are supplied per call. setupPicker fills the wheel with
 * labels, optionally preselects an item, and wires Done to report the item at the wheel's current
 * position; showPicker is the plain-string shortcut. The layout is inflated in init, so the view
 * lookups in setupPicker always find their children.
 */
package com.norneno.presentation.base.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.annotation.AttrRes
import com.NorneNo.KurskMakPizza.R
import com.norneno.presentation.base.view.base.BaseTextView
import com.norneno.presentation.base.view.wheelPicker.WheelPicker

class BottomPickerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0,
): FrameLayout(context, attrs, defStyleAttr) {

    init {
        FrameLayout.inflate(context, R.layout.custom_bottom_picker, this)
    }

    fun showPicker(
        items: List<String>,
        selected: String,
        onCancel: () -> Unit,
        onSelected: (String) -> Unit,
    ) = setupPicker(items, selected, null, onCancel, onSelected)

    /**
     * Labels come from toText when given, else toString, but the listeners keep the original items
     * list, so Done maps the wheel position back to the object: items [Small, Large] with the
     * wheel on 1 calls onSelected(Large). Calling again replaces the data and both listeners.
     */
    fun <T : Any> setupPicker(
        items: List<T>,
        selected: T?,
        toText: ((T) -> String)?,
        onCancel: () -> Unit,
        onSelected: (T) -> Unit,
    ) {
        findViewById<WheelPicker>(R.id.bottomPickerPicker)
            .setData(items.map { toText?.invoke(it) ?: it.toString() })

        selected?.let {
            // indexOf matches by equals and returns the first match, so with duplicate items the
            // earliest one is preselected.
            val selectedPosition = items.indexOf(it)
            // A missing item (-1) leaves the picker where it was.
            if (selectedPosition >= 0)
                findViewById<WheelPicker>(R.id.bottomPickerPicker).setSelectedItemPosition(selectedPosition, false)
        }

        findViewById<BaseTextView>(R.id.bottomPickerDone).setOnClickListener {
            val index = findViewById<WheelPicker>(R.id.bottomPickerPicker).currentItemPosition
            // A position outside the list, including -1, calls nothing, and the picker stays open.
            if (index >= 0 && items.size > index) {
                onSelected(items[index])
            }
        }

        findViewById<BaseTextView>(R.id.bottomPickerCancel).setOnClickListener { onCancel() }

    }

}
