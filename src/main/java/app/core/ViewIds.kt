package app.core

import com.NorneNo.KurskMakPizza.R

/** The ids of views the custom views look up in their own layouts. */
object ViewIds {
    val customDateTimeDay: Int = R.id.customDateTimeDay
    val customDateTimeMonth: Int = R.id.customDateTimeMonth
    val customDateTimeYear: Int = R.id.customDateTimeYear
}
