package com.norneno.presentation.base.view.pinCode

import android.content.Context
import android.graphics.Canvas
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import androidx.annotation.AttrRes
import androidx.appcompat.widget.AppCompatEditText
import app.core.utils.doAfterTextChanged

/**
 * The field of a sign-in code: an edit box that takes the digits from the keyboard and draws each
 * of them in its PinCodeCell, the next one to fill highlighted. The listener hears the code after
 * every change.
 */
class PinCodeView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, @AttrRes defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    private val cells = List(CELL_COUNT) { PinCodeCell().apply { applyStyle(context, this@PinCodeView) } }
    private var pinCodeListener: ((String) -> Unit)? = null

    val pinCode: String
        get() = text.toString()

    init {
        background = null
        isCursorVisible = false
        inputType = InputType.TYPE_CLASS_NUMBER
        filters = arrayOf(InputFilter.LengthFilter(CELL_COUNT))
        doAfterTextChanged { pinCodeListener?.invoke(it.toString()) }
    }

    fun setPinCodeListener(listener: (String) -> Unit) {
        pinCodeListener = listener
    }

    fun clearPin() = setText("")

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        cells.forEach { it.setSize(w.toFloat() / CELL_COUNT, h.toFloat()) }
    }

    override fun onDraw(canvas: Canvas) {
        val code = pinCode
        cells.forEachIndexed { index, cell ->
            cell.setText(code.getOrNull(index)?.toString() ?: EMPTY_CELL)
            cell.setActive(index == code.length)
            canvas.save()
            canvas.translate(index * cell.getWidth(), 0f)
            cell.draw(canvas)
            canvas.restore()
        }
    }

    private companion object {
        const val CELL_COUNT = 6
        /** PinCodeCell draws no digit for it. */
        const val EMPTY_CELL = "-"
    }
}
