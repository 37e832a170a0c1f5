package com.norneno.domain.managers

import com.norneno.data.dto.delivery.DeliveryInfo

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
        fun deliveryCost(): Double = delivery.minSumFreeDelivery

        /** What delivery costs. */
        fun price(): Double = delivery.deliveryCost

        fun deliveryMinutes(): Int = delivery.timeDelivery

        /** Whether delivery is free only from a sum on; without that it is always free. */
        fun hasFreeDelivery(): Boolean = delivery.isNotFreeDelivery
    }
}
