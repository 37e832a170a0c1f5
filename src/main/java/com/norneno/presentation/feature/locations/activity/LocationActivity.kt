package com.norneno.presentation.feature.locations.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import app.core.data.model.location.LocationData
import app.core.data.model.location.LocationsResponse
import app.core.data.storage.AppConfig
import app.core.ui.base.activity.BaseActivity
import com.NorneNo.KurskMakPizza.R
import com.norneno.domain.logging.AppLogger
import com.norneno.domain.network.callback.RequestBuilder
import com.norneno.domain.requests.LocationsRequest
import com.norneno.presentation.feature.locations.view.LocationScreenContract
import com.norneno.presentation.feature.main.activity.MainActivity

/**
 * The launcher: the user chooses a country, a city and a district from what the backend serves.
 * The choice is saved once the district is chosen and the main screen takes over; with a choice
 * already stored it goes straight on, handing on the section a shortcut or the widget asked for.
 */
class LocationActivity : BaseActivity() {
    private val locationView by lazy { findViewById<View>(R.id.location_view) as LocationScreenContract }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (AppConfig.savedDistrict != null && !intent.getBooleanExtra(EXTRA_CHANGE_LOCATION, false)) {
            openMain()
            return
        }
        setContentView(R.layout.activity_location)
        with(locationView) {
            @Suppress("DEPRECATION")
            setActivityResultListener { requestCode, intent -> startActivityForResult(intent, requestCode) }
            setMessageListener { message -> Toast.makeText(this@LocationActivity, message, Toast.LENGTH_SHORT).show() }
            setOnLocationChosen { onLocationChosen() }
            setOnRefresh { loadLocations() }
        }
        findViewById<View>(R.id.error_loading_retry).setOnClickListener { loadLocations() }
        loadLocations()
    }

    private fun loadLocations() {
        locationView.showLoading()
        val builder = RequestBuilder<LocationsResponse>()
        builder.setSuccessCallback {
            locationView.hideLoading()
            locationView.showContent()
            locationView.showState(LocationData(it.countries, System.currentTimeMillis()))
        }
        builder.setErrorCallback {
            AppLogger.logException(it)
            locationView.hideLoading()
            locationView.hideContent()
        }
        requestController().execute(LocationsRequest(this, true), builder)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        @Suppress("DEPRECATION")
        super.onActivityResult(requestCode, resultCode, data)
        locationView.onActivityResult(requestCode, resultCode, data)
    }

    /** The choice is saved: the main screen takes over. */
    private fun onLocationChosen() {
        locationView.saveLocation()
        openMain()
    }

    private fun openMain() {
        startActivity(Intent(this, MainActivity::class.java).putExtras(intent).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
        finish()
    }

    companion object {
        private const val EXTRA_CHANGE_LOCATION = "EXTRA_CHANGE_LOCATION"

        /** Opens the location choice again from the main screen. */
        fun startToChange(context: Context) {
            context.startActivity(Intent(context, LocationActivity::class.java).putExtra(EXTRA_CHANGE_LOCATION, true))
        }

        fun start(context: Context) {
            context.startActivity(Intent(context, LocationActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
