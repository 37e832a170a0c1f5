package com.norneno.data.dto.leftmenu

import androidx.annotation.DrawableRes

/** One row of the left menu; the header row carries the district's name as its title. */
open class LeftMenuItem(val type: MenuTypeItem, var title: String?, @DrawableRes val iconResId: Int, val bold: Boolean = false)

/** The basket row, with the basket's sum on its badge. */
class LeftMenuBasketItem(title: String?, @DrawableRes iconResId: Int, bold: Boolean, var cost: Double = 0.0) :
    LeftMenuItem(MenuTypeItem.BASKET, title, iconResId, bold)
