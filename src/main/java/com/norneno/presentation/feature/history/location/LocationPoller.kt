/*
 * Contract for a source that pushes order coordinates to a LocationListener while started.
 */
package com.norneno.presentation.feature.history.location

interface LocationPoller {

    fun stop()

    fun setOrderId(orderId: String?)

    fun setListener(listener: LocationListener?)

    fun start(withoutEndingLocationCheck: Boolean)
}
