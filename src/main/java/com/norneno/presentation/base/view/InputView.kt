package com.norneno.presentation.base.view

import android.view.View
import androidx.annotation.StringRes
import com.norneno.presentation.base.view.inputView.InputListener
import com.norneno.presentation.base.view.inputView.InputType

/**
 * Also carries the loading methods. By default setInputText does not animate, while setText and
 * setSpinnerPosition do.
 */
interface InputView : LoadingView {
    fun setSpinnerPosition(position: Int, animate: Boolean = true)
    fun setInputClickListener(clickListener: View.OnClickListener?)
    fun setInputText(text: String?, animate: Boolean = false)
    fun setText(text: String?, animate: Boolean = true)
    fun getTextValue(): String
    fun clearInput()
    fun setInputViewType(type: InputType)
    fun setRequired(required: Boolean)
    fun setClickIconEnabled(enabled: Boolean)
    fun setCheckListener(listener: ((Boolean) -> Unit)?)
    fun setCheckbox(selected: Boolean)
    fun setErrorTextResId(@StringRes textId: Int)
    fun setSpinnerItems(items: List<String>, listener: InputListener, animate: Boolean)
}
