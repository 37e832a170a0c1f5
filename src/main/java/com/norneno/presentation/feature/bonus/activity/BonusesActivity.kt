/*
 * Connects a bonus list view to paged bonus requests. onCreate inflates the layout and registers
 * two listeners on the view. Each listener builds a BonusRequest and a RequestBuilder and passes
 * both to requestController(). The first-page path replaces the list shown, can attach the view as
 * progress indicator and handles errors, while the next-page path only appends results. onStart
 * asks for a load only while the list is empty, so returning to the screen keeps reports already
 * loaded.
 */
package com.norneno.presentation.feature.bonus.activity

import android.os.Bundle
import app.core.ViewIds
import app.core.data.model.bonus.BonusesResponse
import app.core.ui.base.activity.BaseActivity
import app.core.ui.base.dialog.positiveButton
import app.core.ui.base.dialog.showDialog
import com.NorneNo.KurskMakPizza.R
import com.norneno.data.model.result.ResultEvent
import com.norneno.domain.exception.NoInternetException
import com.norneno.domain.network.callback.RequestBuilder
import com.norneno.domain.request.BonusRequest
import com.norneno.presentation.feature.bonus.view.BonusView
import com.norneno.presentation.feature.bonus.view.BonusViewImpl

/**
 * Screen that lists bonus reports; the view asks for the first page through its update listener
 * and for the page after the last report through its item click listener.
 */
class BonusesActivity : BaseActivity() {

    /**
     * Null until onCreate finds the view; every later use goes through safe calls, so a missing
     * view turns the calls into no-ops.
     */
    private var bonusView: BonusView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_bonuses)
        bonusView = findViewById<BonusViewImpl>(ViewIds.bonusesActivityView)
        // Only the page and needUpdate arguments reach the request; the last two booleans from the
        // listener are ignored.
        bonusView?.setUpdateListener { page: Int, needUpdate: Boolean, _: Boolean, _: Boolean ->
            fetchBonuses(page, needUpdate)
        }
        bonusView?.setLoadMoreListener { page: Int, reportId: String ->
            fetchNextBonuses(page, reportId)
        }
    }

    override fun onStart() {
        super.onStart()

        bonusView
            ?.takeIf { it.isListEmpty() }
            ?.loadBonuses(true)
    }

    private fun fetchBonuses(page: Int,
                             needUpdate: Boolean) {
        // A null report id requests the first page; fetchNextBonuses passes the last report's id
        // instead.
        val request = BonusRequest(this, page, null)
        val builder = RequestBuilder<BonusesResponse>()
                .also {
                    // The view is set as progress view only when needUpdate is true, so a call
                    // with false runs without its loading indicator.
                    if (needUpdate) {
                        it.setProgressView(bonusView)
                    }
                    it.setErrorCallback { error: Throwable ->
                        showError(error)
                    }
                    it.setSuccessCallback { response: BonusesResponse ->
                        bonusView?.showBonuses(ResultEvent(response.reports))
                    }
                }

        requestController().execute(request, builder)
    }

    private fun showError(error: Throwable) {
        // Only a missing connection gets a dialog, but every error, that one included, ends with
        // the empty state.
        if (error is NoInternetException) {
            showDialog(R.string.error_loading_bonuses) { positiveButton { } }
        }

        bonusView?.showEmptyState()
    }

    private fun fetchNextBonuses(page: Int, reportId: String) {
        val request = BonusRequest(this, page, reportId)
        val builder = RequestBuilder<BonusesResponse>()
                .also {
                    // Only a success callback is set here, and results are added after the reports
                    // already shown rather than replacing them.
                    it.setSuccessCallback { response: BonusesResponse ->
                        bonusView?.appendBonuses(ResultEvent(response.reports))
                    }
                }

        requestController().execute(request, builder)
    }
}
