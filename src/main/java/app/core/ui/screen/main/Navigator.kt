package app.core.ui.screen.main

import com.norneno.data.dto.leftmenu.MenuTypeItem

/** The main screen, as its sections see it: it opens another section. */
interface Navigator {
    fun open(type: MenuTypeItem)
}
