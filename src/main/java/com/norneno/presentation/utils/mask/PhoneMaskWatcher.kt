package com.norneno.presentation.utils.mask

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * Keeps a phone field in its mask as the user types: each # of the mask takes the next digit,
 * every other character is written as it stands. The raw value is the digits alone.
 */
class PhoneMaskWatcher(private val mask: String, private val editText: EditText) : TextWatcher {
    private var formatting = false

    override fun afterTextChanged(text: Editable) {
        if (formatting) return
        val formatted = format(text.toString(), mask).orEmpty()
        if (formatted != text.toString()) {
            formatting = true
            editText.setText(formatted)
            editText.setSelection(formatted.length)
            formatting = false
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    fun clear() = editText.setText("")

    fun getRawValue(): String? = editText.text.filter { it.isDigit() }.toString()

    fun setManualValue(value: String) = editText.setText(format(value, mask))

    companion object {
        private const val DIGIT = '#'
        private val maskSymbols = listOf('+', ' ', '(', ')', '-')

        /**
         * The digits of text laid into the mask, up to the last digit; text as it is without a
         * mask. Text that already starts with the mask's fixed prefix ("+7 (") is read after it.
         */
        fun format(text: String, mask: String?): String? {
            if (mask == null) return text
            val digits = text.removePrefix(mask.substringBefore(DIGIT)).filter { it.isDigit() }
            if (digits.isEmpty()) return ""
            val result = StringBuilder()
            var next = 0
            for (slot in mask) {
                if (next == digits.length) break
                result.append(if (slot == DIGIT) digits[next++] else slot)
            }
            return result.toString()
        }

        fun getMaskSymbols(): List<Char> = maskSymbols
    }
}
