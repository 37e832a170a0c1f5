package com.norneno.domain.forms

import app.core.utils.ResourceUtils
import com.norneno.data.dto.TextData
import com.norneno.data.dto.personal.PersonalInfoModel
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.presentation.base.view.inputView.InputType
import com.norneno.presentation.base.view.titlelist.TitleListItem

/** Form rows for the fields the server names. */
object PersonalInfoModelFactory {

    /** The row of a field: a list to choose from for the address type and district, else text to type; null for a name the app does not know. */
    fun fromTextData(textData: TextData): TitleListItem? {
        val name = TextDataModelName.values().firstOrNull { it.name == textData.name } ?: return null
        val inputType = when (name) {
            TextDataModelName.ADDRESS_TYPE, TextDataModelName.ADDRESS_DISTRICT -> InputType.SPINNER
            else -> InputType.EDIT
        }
        return PersonalInfoModel(name, textData.group, textData.required, textData.length,
            ResourceUtils.getString(name.hintResId), null, inputType)
    }
}
