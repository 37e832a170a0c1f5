package com.norneno.data.dto.locations

import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.presentation.base.view.inputView.InputType
import com.norneno.presentation.base.view.titlelist.TitleListItem

/** A row of the location screen: its title and the chosen name, clickable when there is a choice. */
class LocationTitleModel(
    private val name: TextDataModelName,
    private val title: String,
    var locationName: String?,
    private var enableClick: Boolean
) : TitleListItem {

    fun setEnableClick(enable: Boolean) {
        enableClick = enable
    }

    override fun getModelName(): TextDataModelName = name

    override fun getTitle(): String = title

    override fun getMessage(): String? = locationName

    override fun getInputViewType(): InputType = InputType.CLICK

    override fun switchClick(): Boolean = enableClick
}
