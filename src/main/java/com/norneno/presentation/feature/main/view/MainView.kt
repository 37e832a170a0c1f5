package com.norneno.presentation.feature.main.view

import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.presentation.base.view.ProgressView

/**
 * Without animate the fragment switch is posted with no delay.
 */
interface MainView : ProgressView {
    fun setCurrentType(type: MenuTypeItem, animate: Boolean = false): Boolean
}
