/*
 * Formats and unmasks codes laid out as four characters, a dash, then four digits.
 */
package com.norneno.presentation.utils

import android.widget.EditText

object PhoneMaskUtils {

    /**
     * Nine counts the dash, so formatPhone needs at least eight raw characters.
     */
    var MASK_LENGTH = 9
        private set

    fun formatPhone(phoneNumber: String?): String? {

        when {
            phoneNumber.isNullOrEmpty() -> return null
            phoneNumber.length < MASK_LENGTH - 1 -> return null
            else -> {
                val sb = StringBuilder(phoneNumber)
                // "ABCD1234" becomes "ABCD-1234"; anything longer keeps its extra characters after
                // the dash.
                return sb.insert(4, "-").toString()
            }
        }
    }

    fun attachMask(phoneEditText: EditText) {

        val listener = com.redmadrobot.inputmask.MaskedTextChangedListener("[AAAA]-[0000]", phoneEditText, null)

        phoneEditText.addTextChangedListener(listener)
        phoneEditText.hint = "XXXX-0000";
    }

    fun unmask(text: String?): String? {
        return when {
            text == null -> null
            else -> {
                val formatter = com.redmadrobot.inputmask.helper.Mask("[AAAA]-[0000]")
                val result = formatter.apply(com.redmadrobot.inputmask.model.CaretString(text, text.length), true)
                // Only a fully filled mask yields a value, and the dash is dropped, so "ABCD-1234"
                // gives "ABCD1234" and a partial entry gives null.
                if (result.complete) result.extractedValue else null
            }
        }
    }
}
