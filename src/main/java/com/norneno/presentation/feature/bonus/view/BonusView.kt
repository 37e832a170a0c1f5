/*
 * Declares the bonus history screen's side of a load cycle: it shows, appends or empties lists of
 * bonus reports, and it calls back through listeners to ask for pages.
 */
package com.norneno.presentation.feature.bonus.view

import com.norneno.data.dto.bonuses.BonusReport
import com.norneno.data.model.result.ResultEvent
import com.norneno.presentation.base.view.LoadingView

interface BonusView : LoadingView {

    fun showEmptyState()

    fun showBonuses(result: ResultEvent<List<BonusReport>>?)

    /**
     * Default values belong to the interface only, because Kotlin overrides cannot redeclare them,
     * so every caller gets showProgress true and fromRefresh false.
     */
    fun loadBonuses(clear: Boolean, showProgress: Boolean = true, fromRefresh: Boolean = false)

    fun appendBonuses(result: ResultEvent<List<BonusReport>>?)

    fun setUpdateListener(listener: ((page: Int, clear: Boolean, showProgress: Boolean, fromRefresh: Boolean) -> Unit)?)

    fun setLoadMoreListener(listener: ((page: Int, id: String) -> Unit)?)

    fun isListEmpty(): Boolean
}
