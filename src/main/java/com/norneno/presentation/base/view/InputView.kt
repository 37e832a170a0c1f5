package com.norneno.presentation.base.view

import android.view.View
import androidx.annotation.StringRes
import com.norneno.presentation.base.view.inputView.InputListener
import com.norneno.presentation.base.view.inputView.InputType

/**
 * Also carries the loading methods. By default setInputText does not focus the field, setText
 * animates and setSpinnerPosition notifies the spinner listener.
 */
interface InputView : LoadingView {
    fun setSpinnerPosition(position: Int, notify: Boolean = true)
    fun setInputClickListener(clickListener: View.OnClickListener?)
    fun setInputText(text: String?, focus: Boolean = false)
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
