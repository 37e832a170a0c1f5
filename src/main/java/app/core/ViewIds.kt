/*
 * Re-exports ids from the app's generated R class as Int vals, so code outside that package can
 * reach them through this one object.
 */
package app.core

import com.NorneNo.KurskMakPizza.R

/** The ids of views the custom views look up in their own layouts. */
object ViewIds {
    /**
     * Day, month and year fields of the custom date-time view.
     */
    val customDateTimeDay: Int = R.id.customDateTimeDay
    val customDateTimeMonth: Int = R.id.customDateTimeMonth
    val customDateTimeYear: Int = R.id.customDateTimeYear
    /**
     * List, empty-state and progress views of the order feedback layout.
     */
    val orderFeedbackRecycler: Int = R.id.order_feedback_recycler
    val orderFeedbackEmpty: Int = R.id.order_feedback_empty
    val orderFeedbackProgress: Int = R.id.order_feedback_progress

    /**
     * Parts of a progress display.
     */
    val progressDone: Int = R.id.progressDone
    val progressBar: Int = R.id.progressBar
    val progressBackground: Int = R.id.progressBackground

    /**
     * Views of the user screen and its bonuses.
     */
    val userButton: Int = R.id.user_button
    val userRefresh: Int = R.id.user_refresh
    val userFields: Int = R.id.user_fields
    val userProgressView: Int = R.id.user_progress_view
    val bonusesActivityView: Int = R.id.bonuses_activity_view
    /**
     * Fields of a bonus item row.
     */
    val itemBonusDate: Int = R.id.item_bonus_date
    val itemBonusDateAvailable: Int = R.id.item_bonus_date_available
    val itemBonusDateExpire: Int = R.id.item_bonus_date_expire
    val itemBonusCost: Int = R.id.item_bonus_cost
    val itemBonusType: Int = R.id.item_bonus_type
    val itemBonusSum: Int = R.id.item_bonus_sum
    val itemBonusSumExpended: Int = R.id.item_bonus_sum_expended
}
