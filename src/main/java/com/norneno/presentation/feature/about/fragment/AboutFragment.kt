/*
 * Loads and shows the about section with two chained requests: the about text first, and only once
 * it has arrived, the delivery terms, so both results are at hand when the view is filled. A
 * failure of either request is logged and opens a dialog whose positive button starts the whole
 * load again. The view's own retry action does the same. The fragment's root view is the AboutView
 * itself, and it observes the view lifecycle.
 */
package com.norneno.presentation.feature.about.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.core.data.model.about.AboutResponse
import app.core.data.model.delivery.DeliveryResponse
import app.core.data.storage.AppConfig
import app.core.ui.base.activity.BaseActivity
import app.core.ui.base.dialog.negativeButton
import app.core.ui.base.dialog.positiveButton
import app.core.ui.base.dialog.showDialog
import app.core.ui.base.fragment.BaseFragment
import com.NorneNo.KurskMakPizza.R
import com.norneno.domain.logging.AppLogger
import com.norneno.domain.network.callback.RequestBuilder
import com.norneno.domain.requests.AboutRequest
import com.norneno.domain.requests.DeliveryRequest
import com.norneno.presentation.feature.about.view.AboutView

/**
 * The about section: the restaurant's text, links and hours from the server's about, its pickup
 * addresses from the delivery terms, and the phone of the chosen district.
 */
class AboutFragment : BaseFragment() {
    private lateinit var aboutView: AboutView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_about, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The layout's root must be an AboutView, or this cast throws.
        aboutView = view as AboutView
        viewLifecycleOwner.lifecycle.addObserver(aboutView)
        aboutView.setRetryAction { load() }
        load()
    }

    private fun load() {
        aboutView.showLoading()
        aboutView.showProgress()
        // Both requests go through the hosting BaseActivity's controller, so the fragment must sit
        // in a BaseActivity.
        val controller = (requireActivity() as BaseActivity).requestController()
        val aboutBuilder = RequestBuilder<AboutResponse>()
        aboutBuilder.setSuccessCallback { about ->
            val deliveryBuilder = RequestBuilder<DeliveryResponse>()
            deliveryBuilder.setSuccessCallback { delivery ->
                aboutView.hideLoading()
                // The phone is the saved district's, and it is null when no district is saved.
                aboutView.showAbout(about.about, AppConfig.savedDistrict?.phone, about.workTime?.days, delivery.pickupAddresses)
                aboutView.showPickupAddresses(delivery.pickupAddresses)
                aboutView.hideProgress()
            }
            deliveryBuilder.setErrorCallback { showError(it) }
            controller.execute(DeliveryRequest(), deliveryBuilder)
        }
        aboutBuilder.setErrorCallback { showError(it) }
        controller.execute(AboutRequest(), aboutBuilder)
    }

    private fun showError(error: Throwable) {
        AppLogger.logException(error)
        aboutView.hideLoading()
        requireContext().showDialog(R.string.about_error) {
            positiveButton { load() }
            negativeButton { }
        }
    }
}
