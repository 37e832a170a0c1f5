package app.core.utils

import android.view.View
import androidx.appcompat.app.AlertDialog

/** A single-choice list next to a field; the chosen item goes to onSelected. */
object SpinnerDialog {
    fun show(anchor: View, items: List<String>, selected: String, onSelected: (String) -> Unit) {
        AlertDialog.Builder(anchor.context)
            .setSingleChoiceItems(items.toTypedArray(), items.indexOf(selected)) { dialog, which ->
                dialog.dismiss()
                onSelected(items[which])
            }
            .show()
    }

    /** The same for any items, shown through toText. */
    fun <T> show(anchor: View, items: List<T>, selected: T?, toText: (T) -> String, onSelected: (T) -> Unit) {
        AlertDialog.Builder(anchor.context)
            .setSingleChoiceItems(items.map(toText).toTypedArray(), items.indexOf(selected)) { dialog, which ->
                dialog.dismiss()
                onSelected(items[which])
            }
            .show()
    }
}
