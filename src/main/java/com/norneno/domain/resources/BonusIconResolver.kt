package com.norneno.domain.resources

import androidx.annotation.DrawableRes
import com.NorneNo.KurskMakPizza.R
import com.norneno.data.dto.ActivityField
import com.norneno.data.dto.settings.ThemeSettings

/** The icon of a bonus report by its type; an order's follows what the shop sells. */
object BonusIconResolver {

    @DrawableRes
    fun resolve(type: String?, settings: ThemeSettings?): Int = when (type) {
        "order" -> if (settings?.fieldOfActivity == ActivityField.FLOWERS) R.drawable.ic_bonus_bouquet else R.drawable.side_basket
        "referral" -> R.drawable.side_profile
        "feedback" -> R.drawable.side_feedback
        else -> R.drawable.side_sale
    }
}
