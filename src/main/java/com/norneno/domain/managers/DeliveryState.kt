package com.norneno.domain.managers

import app.core.events.tracking.EventTracker
import com.norneno.data.dto.delivery.DeliveryInfo
import com.norneno.data.dto.settings.WorkState

/** The delivery terms of the chosen district, as the server gives them. */
class DeliveryState(private val delivery: DeliveryInfo) {

    /** A district without a delivery time does not deliver. */
    val isDeliveryAvailable: Boolean
        get() = delivery.timeDelivery > 0

    fun info() = Info()

    inner class Info {
        /** The smallest order the restaurant takes. */
        fun minSum(): Double = delivery.minSumOrder

        /** The order sum from which delivery costs nothing. */
        fun freeDeliverySum(): Double = delivery.minSumFreeDelivery

        /** What delivery costs. */
        fun price(): Double = delivery.deliveryCost

        fun deliveryMinutes(): Int = delivery.timeDelivery

        /** Whether delivery is free only from a sum on; without that it is always free. */
        fun hasFreeDelivery(): Boolean = delivery.isNotFreeDelivery
    }

    fun getDeliveryManager(): DeliveryManager = DeliveryManager(delivery)

    fun getWorkState(): WorkState = if (isDeliveryAvailable) WorkState.OPEN else WorkState.ONLY_PICKUP

    /** Where nothing is delivered, an order must be picked up. */
    fun isNeedForPickup(): Boolean = !isDeliveryAvailable

    fun onPickupClicked() = EventTracker.getInstance().logEvent("basket_pickup")
}

/** Whether the district's orders are delivered. */
class DeliveryManager(private val delivery: DeliveryInfo) {
    fun isDelivery(): Boolean = delivery.timeDelivery > 0
}
