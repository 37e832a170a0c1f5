/*
 * Polls for the current order's location on a Handler bound to the looper of the creating thread.
 * start posts pollRunnable, which sends a LocationRequest through the controller and reposts
 * itself after 5000 ms. Parsed coordinates go to the listener. stop removes the pending runnable
 * and calls cancel on the controller. Dependencies are injected in init from App.instance's
 * component, which must therefore exist before construction.
 */
package com.norneno.presentation.feature.history.location

import android.content.Context
import android.os.Handler

import javax.inject.Inject

import core.app.data.network.response.LocationResponse
import com.norneno.domain.App
import com.norneno.domain.controller.NorneNoController
import com.norneno.domain.network.callback.RequestBuilder
import com.norneno.domain.requests.LocationRequest

class ServerLocationPoller : LocationPoller {
    @Inject lateinit var context: Context
    @Inject lateinit var norneNoController: NorneNoController

    private var orderId: String? = null
    private var listener: LocationListener? = null
    private var failedAttempts = 0

    private var polling = false
    private val handler = Handler()
    private val pollRunnable = object : Runnable {
        override fun run() {
            requestLocation()
            handler.postDelayed(this, 5000)
        }
    }

    init {
        App.instance.appComponent.inject(this)
    }

    private fun requestLocation() {
        // The id is read on each tick, so a new id set while polling is used by the next request.
        val orderId = orderId ?: return
        val request = LocationRequest(context, orderId)

        // failedAttempts counts consecutive polls made with no listener attached; any poll with a
        // listener resets it to 0.
        if (listener == null) failedAttempts++ else failedAttempts = 0
        // On the third such poll the counter resets to 0 and no request is sent.
        if (failedAttempts > 2) {
            stop()
            failedAttempts = 0
            return
        }

        val builder = RequestBuilder<LocationResponse>().apply {
            setSuccessCallback {
                // Both coordinates arrive as strings; if either is missing or not a number, no
                // update is sent.
                val latitude = it.location?.latitude?.toDoubleOrNull()
                val longitude = it.location?.longitude?.toDoubleOrNull()

                if (latitude != null && longitude != null) {
                    listener?.setLocation(latitude to longitude)
                }
            }
        }

        norneNoController.execute(request, builder)
    }

    override fun stop() {
        handler.removeCallbacks(pollRunnable)
        norneNoController.cancel()
        polling = false
    }

    override fun setOrderId(orderId: String?) {
        this.orderId = orderId
        // Because start(false) returns early while polling, changing the id does not restart the
        // schedule.
        start(false)
    }

    override fun setListener(listener: LocationListener?) {
        this.listener = listener
    }

    override fun start(withoutEndingLocationCheck: Boolean) {
        // Passing true forces a restart: pending callbacks are removed and the first request is
        // posted at once.
        if (polling && !withoutEndingLocationCheck) return

        stop()
        handler.post(pollRunnable)
        polling = true
    }
}
