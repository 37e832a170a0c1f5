package com.norneno.presentation.base.view

import android.content.Context
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.util.AttributeSet
import android.widget.TextView
import androidx.annotation.AttrRes
import com.norneno.presentation.base.view.base.BaseTextView

class UnderlineTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : BaseTextView(context, attrs, defStyleAttr) {

    /**
     * Text set through this overload is underlined from index 0 to its full length, replacing any
     * spans it had; null clears it.
     */
    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        val spanString = SpannableString(text ?: "")
        spanString.setSpan(UnderlineSpan(), 0, spanString.length, 0)
        super.setText(spanString, type)
    }

}
