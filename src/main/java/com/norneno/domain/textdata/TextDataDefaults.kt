package com.norneno.domain.textdata

import android.text.InputType
import android.view.View
import app.core.utils.ResourceUtils
import com.NorneNo.KurskMakPizza.R
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.data.dto.textdata.TextDataModelName.*
import com.norneno.presentation.base.view.InputView
import com.norneno.presentation.base.view.titlelist.TitleListItem

/** What a form field gets when its model sets nothing: icon, keyboard, autofill hint and length. */
class TextDataDefaults {

    fun getIcon(name: TextDataModelName): Int = when (name) {
        COUNTRY -> R.drawable.ic_country
        CITY -> R.drawable.ic_city
        DISTRICT, ADDRESS_DISTRICT -> R.drawable.ic_mappin
        else -> 0
    }

    fun getInputType(name: TextDataModelName): Int = when (name) {
        SENDER_PHONE, RECIPIENT_PHONE, CLIENT_PHONE, CANDIDATE_PHONE -> InputType.TYPE_CLASS_PHONE
        SENDER_EMAIL, CANDIDATE_EMAIL -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        SENDER_NAME, RECIPIENT_NAME, CLIENT_NAME, CANDIDATE_NAME -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME
        PERSONS, FLOOR, APARTMENT -> InputType.TYPE_CLASS_NUMBER
        else -> InputType.TYPE_CLASS_TEXT
    }

    fun getAutofillType(name: TextDataModelName): String? = when (name) {
        SENDER_PHONE, RECIPIENT_PHONE, CLIENT_PHONE, CANDIDATE_PHONE -> View.AUTOFILL_HINT_PHONE
        SENDER_EMAIL, CANDIDATE_EMAIL -> View.AUTOFILL_HINT_EMAIL_ADDRESS
        SENDER_NAME, RECIPIENT_NAME, CLIENT_NAME, CANDIDATE_NAME -> View.AUTOFILL_HINT_NAME
        ZIP_CODE -> View.AUTOFILL_HINT_POSTAL_CODE
        else -> null
    }

    fun getMaxLength(name: TextDataModelName, default: Int): Int = when (name) {
        COMMENT, CANDIDATE_MESSAGE -> 500
        else -> default
    }

    fun hasCounter(name: TextDataModelName): Boolean = name == COMMENT || name == CANDIDATE_MESSAGE

    /**
     * The first fault of a form as a message to show, or null when there is none: a required field
     * left empty, or a phone number with fewer digits than the phone mask has places.
     */
    fun validate(inputs: Map<TitleListItem, InputView>, phoneMask: String?): String? {
        inputs.forEach { (item, input) ->
            val value = input.getTextValue()
            if (item.requiredModel() && value.isEmpty()) {
                return ResourceUtils.getString(R.string.general_error_empty_field).format(item.title)
            }
            if (phoneMask != null && getInputType(item.getModelName()) == InputType.TYPE_CLASS_PHONE
                && value.length < phoneMask.count { it == '#' }) {
                return ResourceUtils.getString(R.string.general_error_phone)
            }
        }
        return null
    }
}
