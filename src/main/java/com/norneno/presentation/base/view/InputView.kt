package com.norneno.presentation.base.view

import android.view.View
import com.norneno.presentation.base.view.inputView.InputType

/**
 * Also carries the loading methods. By default setInputText does not animate, while setText and
 * setSpinnerPosition do.
 */
interface InputView : ProgressView2 {
    fun setSpinnerPosition(position: Int, animate: Boolean = true)
    fun setInputClickListener(clickListener: View.OnClickListener?)
    fun setInputText(text: String, animate: Boolean = false)
    fun setText(text: String, animate: Boolean = true)
    fun getTextValue(): String
    fun clearInput()
    fun setInputViewType(type: InputType)
}
