package com.norneno.data.dto.history

import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.presentation.base.view.inputView.InputType
import com.norneno.presentation.base.view.titlelist.TitleListItem

/** A row of the order details: its title and the order's value, to read only. */
class OrderTitleModel(
    private val name: TextDataModelName,
    private val title: String,
    private val value: String
) : TitleListItem {

    override fun getModelName(): TextDataModelName = name

    override fun getTitle(): String = title

    override fun getMessage(): String = value

    override fun getInputViewType(): InputType = InputType.TEXT
}
