/*
 * Sizes an ImageView to fit a drawable. The drawable's resource entry name picks a width and
 * height in dp from a fixed table, and unknown names get 18 by 18. Each side is capped at
 * maxIconWidth and converted to pixels through dpToPx. The view's layout params are then set to
 * that size plus its padding.
 */
package com.norneno.presentation.base.view.titlelist

import android.widget.ImageView
import androidx.annotation.DrawableRes
import app.core.utils.dpToPx
import app.core.utils.getDimenInt
import com.NorneNo.KurskMakPizza.R
import com.norneno.domain.App

object IconSizer {
    /**
     * Read once, when the object is first used; it caps the height as well as the width.
     */
    val maxIconWidth = getDimenInt(R.dimen.max_icon_width)


    fun applyIconSize(view: ImageView, @DrawableRes iconRes: Int) {
        // A zero id stands for no drawable, so the view keeps its current size.
        if (iconRes == 0)
            return

        // getResourceName returns "package:type/entry", so the part after the slash is the bare
        // entry name, e.g. "ic_house".
        val iconResName = App.instance
            .resources.getResourceName(iconRes).split("/")[1]
        val iconSize = when (iconResName) {
            "ic_comment" -> IconSize(19, 18)
            "ic_filled_flower" -> IconSize(20, 21)
            "ic_family" -> IconSize(21, 19)
            "ic_house" -> IconSize(18, 18)
            "ic_case" -> IconSize(18, 16)
            "ic_postcard" -> IconSize(24, 17)
            "ic_party" -> IconSize(22, 22)
            "ic_country" -> IconSize(20, 21)
            "ic_apartment" -> IconSize(14, 18)
            "ic_floor" -> IconSize(15, 16)
            "ic_map" -> IconSize(20, 17)
            "ic_house_tree" -> IconSize(22, 22)
            "ic_mappin" -> IconSize(15, 19)
            "ic_email" -> IconSize(18, 15)
            "ic_telephone" -> IconSize(16, 16)
            "ic_hotel" -> IconSize(14, 20)
            "ic_change" -> IconSize(14, 23)
            "ic_calendar" -> IconSize(17, 17)
            "ic_heterosexual_symbols" -> IconSize(20, 20)
            "ic_cancel" -> IconSize(16, 16)
            "ic_bell" -> IconSize(14, 17)
            "ic_name" -> IconSize(23, 12)
            "ic_handshake" -> IconSize(20, 20)
            "ic_discount" -> IconSize(21, 21)
            "ic_wallet" -> IconSize(19, 18)
            "ic_code" -> IconSize(18, 19)
            "ic_birthday" -> IconSize(22, 22)
            "ic_person" -> IconSize(17, 19)
            "ic_city" -> IconSize(17, 21)
            "ic_credit_card" -> IconSize(18, 13)
            "ic_footprint" -> IconSize(15, 20)
            "ic_filled_food_and_drink" -> IconSize(20, 15)
            "ic_vacancy_education" -> IconSize(22, 22)
            "ic_filled_other" -> IconSize(18, 18)


            else -> IconSize(18, 18)
        }

        // Without layout params, e.g. before the view has a parent, nothing is resized. An 18 px
        // icon with 4 px padding on each side becomes 26 px in both directions.
        view.layoutParams?.apply {
            height = iconSize.height + view.paddingTop + view.paddingBottom
            width = iconSize.width + view.paddingStart + view.paddingEnd
            view.requestLayout()
        }
    }

    /**
     * Each side is capped before conversion: with a cap of 20, IconSize(24, 17) keeps 20 and 17
     * dp.
     */
    class IconSize(width: Int, height: Int) {
        val width = App.instance.dpToPx(
            if (width > maxIconWidth) maxIconWidth else width)
        val height = App.instance.dpToPx(
            if (height > maxIconWidth) maxIconWidth else height)
    }
}
