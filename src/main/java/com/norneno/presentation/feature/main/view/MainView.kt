package com.norneno.presentation.feature.main.view

import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.presentation.base.view.ProgressView2

/**
 * Without animate the fragment switch is posted with no delay.
 */
interface MainView : ProgressView2 {
    fun setCurrentType(type: MenuTypeItem, animate: Boolean = false): Boolean
}
