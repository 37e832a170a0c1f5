package app.core.utils

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import java.util.WeakHashMap

fun View.showKeyboard() {
    requestFocus()
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

fun View.hideKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(windowToken, 0)
}

/** The replaceable watcher of each field, see doAfterTextChanged. */
private val replaceableWatchers = WeakHashMap<EditText, TextWatcher>()

/**
 * Calls action with the text after each change. A replaceable watcher takes the place of the
 * field's previous replaceable one, and clearSelectionListener removes it.
 */
fun EditText.doAfterTextChanged(replaceable: Boolean = false, action: (CharSequence) -> Unit) {
    val watcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) = action(s ?: "")
    }
    if (replaceable) {
        clearSelectionListener()
        replaceableWatchers[this] = watcher
    }
    addTextChangedListener(watcher)
}

fun EditText.clearSelectionListener() {
    replaceableWatchers.remove(this)?.let { removeTextChangedListener(it) }
}

/** Sets the text without calling the replaceable watcher. */
fun EditText.setTextQuietly(text: CharSequence) {
    val watcher = replaceableWatchers[this]
    watcher?.let { removeTextChangedListener(it) }
    setText(text)
    watcher?.let { addTextChangedListener(it) }
}

fun EditText.setFocusListener(listener: View.OnFocusChangeListener) {
    onFocusChangeListener = listener
}

fun TextView.maxLength(max: Int) {
    filters = arrayOf(InputFilter.LengthFilter(max))
}
