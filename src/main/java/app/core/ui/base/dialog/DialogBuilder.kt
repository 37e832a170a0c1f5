package app.core.ui.base.dialog

import android.content.Context
import android.view.View
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

fun Context.showDialog(@StringRes messageRes: Int, actions: AlertDialog.Builder.() -> Unit): AlertDialog =
    showDialog(getString(messageRes), true, actions)

fun Context.showDialog(message: String, cancelable: Boolean = true, actions: AlertDialog.Builder.() -> Unit): AlertDialog =
    AlertDialog.Builder(this)
        .setMessage(message)
        .setCancelable(cancelable)
        .apply(actions)
        .show()

fun AlertDialog.Builder.positiveButton(action: () -> Unit) {
    setPositiveButton(android.R.string.ok) { _, _ -> action() }
}

fun AlertDialog.Builder.negativeButton(action: () -> Unit) {
    setNegativeButton(android.R.string.cancel) { _, _ -> action() }
}

/** A dialog whose actions are added to the builder it is handed. */
fun Context.showActionDialog(message: String, actions: (AlertDialog.Builder) -> Unit): AlertDialog =
    showDialog(message) { actions(this) }

/** The dialog's one button, which closes it. */
fun AlertDialog.Builder.show(action: () -> Unit) {
    setPositiveButton(android.R.string.ok) { _, _ -> action() }
}

/** A dialog that shows body under the title text. */
fun Context.showDialog(text: String, body: View, actions: AlertDialog.Builder.() -> Unit): AlertDialog =
    AlertDialog.Builder(this)
        .setTitle(text)
        .setView(body)
        .apply(actions)
        .show()

/** A button with its own label, which closes the dialog. */
fun AlertDialog.Builder.button(@StringRes text: Int, action: () -> Unit) {
    setPositiveButton(text) { _, _ -> action() }
}
