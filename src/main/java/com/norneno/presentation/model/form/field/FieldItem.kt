package com.norneno.presentation.model.form.field

import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.presentation.base.view.inputView.InputType
import com.norneno.presentation.base.view.titlelist.TitleListItem

/** A form field of TitleListView: by default a required edit box, a phone one in the phone mask. */
class FieldItem(
    private val name: TextDataModelName,
    private val title: String,
    private val required: Boolean = true,
    private val inputType: InputType = InputType.EDIT,
    private val phoneMask: Boolean = true
) : TitleListItem {
    override fun getModelName(): TextDataModelName = name
    override fun getTitle(): String = title
    override fun getInputViewType(): InputType = inputType
    override fun requiredModel(): Boolean = required
    override fun forcePhoneMask(): Boolean = phoneMask
}
