package com.norneno.presentation.base.view.titlelist

import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.presentation.base.view.inputView.InputType

/**
 * Row model. Only name, title and input type are required, and the defaulted members mean no
 * override.
 */
interface TitleListItem {

    fun getModelName(): TextDataModelName
    val title: String
    val message: String?
        get() = null

    fun getInputViewType(): InputType

    /**
     * A value of 0 from getMaxCount, getIcon or textColor, or null from textValueBold, falls back
     * to defaults or leaves the view as it is.
     */
    fun getMaxCount() = 0
    fun selectSpinnerFirstItem() = true
    fun getIcon() = 0
    fun textValueBold(): Boolean? = null
    fun textColor() = 0
    fun switchClick() = true
    fun requiredModel() = false
    fun forcePhoneMask() = false
    fun transparentBackground() = false
    fun isCheckboxSelect(): Boolean = false
}
