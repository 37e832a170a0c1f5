package app.core.ui.common.titlelist.model

import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.presentation.base.view.inputView.InputType
import com.norneno.presentation.base.view.titlelist.TitleListItem

/** A row of a title list: its name, title, the value it shows and how it takes input. */
class TitleListItemModel(
    private val name: TextDataModelName,
    private val titleText: String,
    private val messageText: String?,
    private val inputType: InputType = InputType.TEXT
) : TitleListItem {

    override fun getModelName(): TextDataModelName = name

    override fun getTitle(): String = titleText

    override fun getMessage(): String? = messageText

    override fun getInputViewType(): InputType = inputType
}
