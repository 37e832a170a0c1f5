package app.core.utils

import android.content.ContextWrapper
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.norneno.presentation.base.bottomDialog.BottomDialog
import com.norneno.presentation.base.view.BottomPickerView

/** A wheel of choices in a bottom sheet, opened from a field; the chosen item goes to onSelected. */
object SpinnerDialog {
    fun show(anchor: View, items: List<String>, selected: String, onSelected: (String) -> Unit) {
        val picker = BottomPickerView(anchor.context)
        val dialog = open(anchor, picker)
        picker.showPicker(items, selected, dialog::hideSheet) {
            dialog.hideSheet()
            onSelected(it)
        }
    }

    /** The same for any items, shown through toText. */
    fun <T : Any> show(anchor: View, items: List<T>, selected: T?, toText: (T) -> String, onSelected: (T) -> Unit) {
        val picker = BottomPickerView(anchor.context)
        val dialog = open(anchor, picker)
        picker.setupPicker(items, selected, toText, dialog::hideSheet) {
            dialog.hideSheet()
            onSelected(it)
        }
    }

    /** The picker in a bottom sheet of the anchor's activity, without the sheet's own button. */
    private fun open(anchor: View, picker: View): BottomDialog {
        var context = anchor.context
        while (context !is FragmentActivity) context = (context as ContextWrapper).baseContext
        return BottomDialog.create(picker, context, showButton = false).also { it.show(context.supportFragmentManager, "BottomDialog") }
    }
}
