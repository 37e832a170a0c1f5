/*
 * Applies an input mask and regex from AppConfig to text fields through PhoneMaskWatcher. A
 * watcher is attached only when a mask exists. formatText and filterValid read their default mask
 * and regex from AppConfig on every call.
 */
package com.norneno.presentation.utils

import android.widget.EditText
import app.core.data.storage.AppConfig
import com.norneno.presentation.utils.mask.PhoneMaskWatcher
import java.util.regex.Pattern

object TextInputUtils {

    fun attachWatcher(mask: String?, editText: EditText) : PhoneMaskWatcher? {
        // With no mask, no watcher is added and null is returned.
        mask?.let {
            val watcher = PhoneMaskWatcher(it, editText)
            editText.addTextChangedListener(watcher)
            return watcher
        }
        return null
    }

    fun formatText(text: String?, mask: String? = AppConfig.getInputMask()): String? {
        return if (text.isNullOrEmpty()) null else PhoneMaskWatcher.format(text, mask)
    }

    /**
     * The default regex is looked up anew on each call.
     */
    fun filterValid(text: String?, regex: String? = AppConfig.getInputRegex(true)): String? {
        if (text == null)
            return null

        val sb = StringBuilder()

        // drop the mask's own symbols before validating
        for (i in text.indices) {
            val c = text[i]
            if (!PhoneMaskWatcher.getMaskSymbols().contains(c)) {
                sb.append(c)
            }
        }

        // matches() requires the whole stripped string to fit. A null regex rejects everything. On
        // success the stripped text is returned, not the input.
        return if (regex != null && Pattern.compile(regex).matcher(sb.toString()).matches()) sb.toString() else null
    }
}
