/*
 * Poller that ignores every call; OrderLocationMap picks it in edit mode instead of the server
 * poller.
 */
package com.norneno.presentation.feature.history.location

class NoOpLocationPoller : LocationPoller {

    override fun stop() {}

    override fun setOrderId(orderId: String?) {}

    override fun setListener(listener: LocationListener?) {}

    override fun start(withoutEndingLocationCheck: Boolean) {}
}
