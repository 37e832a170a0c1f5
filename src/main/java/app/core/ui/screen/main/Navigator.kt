package app.core.ui.screen.main

import com.norneno.data.dto.leftmenu.MenuTypeItem

/** The screen that can open a section of the main menu. */
interface Navigator {
    fun open(type: MenuTypeItem)
}
