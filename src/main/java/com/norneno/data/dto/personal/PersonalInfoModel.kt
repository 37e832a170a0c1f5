/*
 * Describes one personal-data input field for a title list; the TitleListItem overrides expose the
 * hint as the title, length as the maximum count, and pass the required flag and input type
 * straight through.
 */
package com.norneno.data.dto.personal

import com.norneno.data.dto.PersonalFields
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.presentation.base.view.inputView.InputType
import com.norneno.presentation.base.view.titlelist.TitleListItem

data class PersonalInfoModel(
        val name: TextDataModelName?,
        val group: PersonalFields?,
        var isRequired: Boolean,
        var length: Int,
        val hint: String?,
        val inputMessage: String?,
        val textInputViewType: InputType?
) : TitleListItem {
    override fun requiredModel(): Boolean {
        return isRequired
    }

    override fun getMessage(): String {
        // A missing message becomes an empty string, so callers never get null here.
        return inputMessage ?: ""
    }

    override fun getTitle(): String? {
        return hint
    }

    override fun getInputViewType(): InputType? {
        return textInputViewType
    }

    override fun getMaxCount(): Int {
        return length
    }

    override fun getModelName(): TextDataModelName? {
        return name
    }

    override fun selectSpinnerFirstItem(): Boolean {
        // Returns true for every instance, whatever the field data.
        return true
    }
}
