/*
 * A row of a titled form list. Each implementation must give its model name, title and input view
 * type, while the default methods give fixed fallbacks for its message, limits, icon, styling and
 * flags.
 */
package com.norneno.presentation.base.view.titlelist;

import com.norneno.data.dto.textdata.TextDataModelName;
import com.norneno.presentation.base.view.inputView.InputType;

public interface TitleListItem {

    TextDataModelName getModelName();

    String getTitle();

    default String getMessage() {
        return null;
    }

    InputType getInputViewType();

    /**
     * FieldItem overrides only requiredModel and forcePhoneMask among these defaults.
     */
    default int getMaxCount() { return 0; }
    default boolean selectSpinnerFirstItem() { return true; }
    default int getIcon() { return 0; }
    /**
     * Boxed, so it can return null besides true and false.
     */
    default Boolean textValueBold() { return null; }
    default int textColor() { return 0; }
    default boolean switchClick() { return true; }
    default boolean requiredModel() { return false; }
    default boolean forcePhoneMask() { return false; }
    default boolean transparentBackground() { return false; }
    default boolean isCheckboxSelect() { return false; }
}
