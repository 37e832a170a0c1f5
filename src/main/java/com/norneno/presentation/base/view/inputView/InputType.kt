/*
 * The kinds of input a list row can show, as TitleListItem.getInputViewType returns them.
 */
package com.norneno.presentation.base.view.inputView

enum class InputType { TEXT, EDIT, SPINNER, CLICK, CHECKBOX }
