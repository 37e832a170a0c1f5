/*
 * Main screen contract: loading states plus switching the shown menu type, with optional
 * animation.
 */
package com.norneno.presentation.feature.main.view

import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.presentation.base.view.LoadingView

interface MainView : LoadingView {
    fun setCurrentType(type: MenuTypeItem, animate: Boolean = false): Boolean
}
