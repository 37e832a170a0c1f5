package com.norneno.presentation.feature.about.view

import androidx.lifecycle.LifecycleObserver
import com.norneno.data.dto.PickupAddress
import com.norneno.data.dto.about.About
import com.norneno.data.dto.delivery.TimePeriod
import com.norneno.presentation.base.view.LoadingView

/**
 * Main about screen.
 */
interface AboutView : LifecycleObserver, LoadingView {

    /**
     * Shows about content.
     */
    fun showAbout(about: About, phone: String?, schedule: List<TimePeriod>?,
                  addresses: List<PickupAddress>?)

    /**
     * Shows pickup addresses.
     */
    fun showPickupAddresses(addresses: List<PickupAddress>?)

    /**
     * Show progress.
     */
    fun showProgress()

    /**
     * Hide progress.
     */
    fun hideProgress()

    /**
     * Sets retry callback.
     */
    fun setRetryAction(retry: () -> Unit)

}
