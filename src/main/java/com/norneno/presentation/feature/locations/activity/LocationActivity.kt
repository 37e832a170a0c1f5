package com.norneno.presentation.feature.locations.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import app.core.data.model.location.LocationData
import app.core.data.model.location.LocationsResponse
import app.core.ui.base.activity.BaseActivity
import com.NorneNo.KurskMakPizza.R
import com.norneno.domain.logging.AppLogger
import com.norneno.domain.network.callback.RequestBuilder
import com.norneno.domain.requests.LocationsRequest
import com.norneno.presentation.feature.locations.view.LocationScreenContract

/**
 * The launcher: the user chooses a country, a city and a district from what the backend serves.
 * The choice is saved once the district is chosen.
 */
class LocationActivity : BaseActivity() {
    private val locationView by lazy { findViewById<View>(R.id.location_view) as LocationScreenContract }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_location)
        with(locationView) {
            @Suppress("DEPRECATION")
            setActivityResultListener { requestCode, intent -> startActivityForResult(intent, requestCode) }
            setQueryListener { message -> Toast.makeText(this@LocationActivity, message, Toast.LENGTH_SHORT).show() }
            setOnRetry { onLocationChosen() }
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

    /** Saves the choice; the main screen takes over from here, until then the saved choice is the result. */
    private fun onLocationChosen() {
        locationView.clearSearch()
        setResult(Activity.RESULT_OK)
        finish()
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, LocationActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
