package com.norneno.presentation.feature.bonus.activity

import android.os.Bundle
import app.core.ViewIds
import app.core.data.model.bonus.BonusesResponse
import app.core.ui.base.activity.BaseActivity
import app.core.utils.DialogUtils
import com.NorneNo.KurskMakPizza.R
import com.norneno.domain.di.component.ActivityComponent
import com.norneno.domain.exception.NoInternetException
import com.norneno.domain.network.subscriber.RequestSubscriber
import com.norneno.domain.request.BonusRequest
import com.norneno.presentation.feature.bonus.view.BonusView
import com.norneno.presentation.feature.bonus.view.BonusViewImpl

/**
 * Screen that lists bonus reports; the view asks for pages through its update listener and for
 * single reports through its item click listener.
 */
class BonusesActivity : BaseActivity() {

    private var bonusView: BonusView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_bonuses)
        bonusView = findViewById<BonusViewImpl>(ViewIds.bonusesActivityView)
        // the listener's last flag is not forwarded, silent keeps its default
        bonusView?.setUpdateListener { page: Int, needUpdate: Boolean, withProgress: Boolean, _: Boolean ->
            fetchBonuses(page, needUpdate, withProgress)
        }
        bonusView?.setItemClickListener { page: Int, reportId: String ->
            fetchBonusDetail(page, reportId)
        }
    }

    override fun onStart() {
        super.onStart()

        // Loads only while the list is empty, so returning to this screen keeps rows already shown
        // instead of fetching them again.
        bonusView
            ?.takeIf { it.isListEmpty() }
            ?.loadBonuses(true)
    }

    override fun injectDependencies(activityComponent: ActivityComponent) {
        activityComponent.inject(this)
    }

    private fun fetchBonuses(page: Int,
                             needUpdate: Boolean,
                             withProgress: Boolean = true,
                             silent: Boolean = false) {
        // A null report id requests a page of the list; fetchBonusDetail passes a report id
        // instead.
        val request = BonusRequest(this, page, null)
        val builder = RequestSubscriber<BonusesResponse>(this)
                .also {
                    // The view shows request progress only when needUpdate is set.
                    if (needUpdate) {
                        it.setProgressView(bonusView)
                    }
                    it.setSilent(silent)
                    it.setShowProgress(true)
                    it.onError { error: Throwable ->
                        showError(error)
                    }
                    it.onSuccess { response: BonusesResponse ->
                        bonusView?.showBonuses(response)
                    }
                }

        // withProgress is passed through here, while fetchBonusDetail relies on execute's default.
        requestController().execute(request, builder, withProgress)
    }

    /**
     * The dialog appears only for NoInternetException, but every error switches the view to its
     * empty state.
     */
    private fun showError(error: Throwable) {
        if (error is NoInternetException) {
            DialogUtils.showErrorDialog(this, R.string.error_loading_bonuses) { }
        }

        bonusView?.showEmptyState()
    }

    private fun fetchBonusDetail(page: Int, reportId: String) {
        val request = BonusRequest(this, page, reportId)
        val builder = RequestSubscriber<BonusesResponse>(this)
                .also {
                    it.setShowProgress(true)
                    it.onSuccess { response: BonusesResponse ->
                        bonusView?.appendBonuses(response)
                    }
                }

        requestController().execute(request, builder)
    }
}
