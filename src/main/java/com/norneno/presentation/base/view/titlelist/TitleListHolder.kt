/*
 * Wraps one inflated row, looking up its icon, text input and divider views by id. bind fills them
 * from a TitleListItem, taking a fallback icon from TextDataDefaults. It also attaches an input
 * mask for phone and referral-code fields.
 */
package com.norneno.presentation.base.view.titlelist

import android.view.View
import android.widget.ImageView
import app.core.data.storage.AppConfig
import app.core.utils.bindView
import app.core.utils.setVisible
import com.NorneNo.KurskMakPizza.R
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.domain.textdata.TextDataDefaults
import com.norneno.presentation.base.view.inputView.TextInputView
import com.norneno.presentation.utils.PhoneMaskUtils
import com.norneno.presentation.utils.TextInputUtils

/**
 * As a data class, two holders are equal when they wrap the same itemView.
 */
data class TitleListHolder(val itemView: View) {

    private val iconView by itemView.bindView<ImageView>(R.id.title_list_item_icon)
    val inputView by itemView.bindView<TextInputView>(R.id.title_list_item_text)
    private val dividerView by itemView.bindView<View>(R.id.title_list_item_divider)

    val icon get() = iconView
    val divider get() = dividerView
    val textValue: String get() = inputView.getTextValue()


    fun bind(model: TitleListItem, defaults: TextDataDefaults) {

        // A model icon of 0 means none was set, so the default for the model name is used.
        val icon = if (model.getIcon() != 0) model.getIcon() else defaults.getIcon(model.getModelName())
        iconView.setImageResource(icon)

        if (model.getModelName() == TextDataModelName.SENDER_PHONE
            || model.getModelName() == TextDataModelName.RECIPIENT_PHONE
            || model.getModelName() == TextDataModelName.CLIENT_PHONE
            || model.getModelName() == TextDataModelName.CANDIDATE_PHONE
        ) {
            // Only the four phone names get a mask watcher. The length limit is reset to 0 without
            // a counter only when a watcher actually came back.
            val mask = AppConfig.getPhoneMask(model.forcePhoneMask())
            val phoneWatcher = TextInputUtils
                .attachWatcher(mask, inputView.editView)
            inputView.phoneWatcher = phoneWatcher

            if (phoneWatcher != null) {
                inputView.setMaxLength(0, false)
            }
        }


        // The referral code is masked through PhoneMaskUtils, and its limit is always reset,
        // whatever the mask call does.
        if (model.getModelName() == TextDataModelName.CLIENT_REFERRAL_CODE) {
            PhoneMaskUtils.attachMask(inputView.editView)
            inputView.setMaxLength(0, false)

        }

        inputView.setTitleHint(model.title)
        inputView.setInputText(model.message)
        inputView.setClickIconEnabled(model.switchClick())
        inputView.setRequired(model.requiredModel())

        // Жирный шрифт значения.
        model.textValueBold()?.let { inputView.setTextValueBold(it) }

        // Цвет для значения отличный от дефолтного.
        if (model.textColor() != 0) {
            // A color of 0 leaves the input's current color in place.
            inputView.setTextColor(model.textColor())
        }
    }

    fun setValue(value: String?) {
        inputView.setInputText(value, false)
    }

    /**
     * Hides or shows both the whole row and the input inside it.
     */
    fun setVisible(visible: Boolean) {
        itemView.setVisible(visible)
        inputView.setVisible(visible)
    }


}
