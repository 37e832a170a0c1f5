package com.norneno.data.dto.delivery

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Информация про доставку
 */
data class DeliveryInfo(
    // Минимальное время доставки
    @SerializedName("delivery_time") val timeDelivery: Int,

    // Срок доставки при расширении интервала доставки в определённое время дня
    @SerializedName("other_delivery_time") val extraTimeDelivery: Int,

    // Текущие периоды расширения интервала доставки
    @SerializedName("other_delivery_time_periods") val extraTimeDeliveryPeriods: List<TimePeriod>,

    // Признак использования режим расширения интервала доставки
    @SerializedName("other_delivery_time_mode") val isExtraTime: Boolean,

    // Стоимость доставки
    @SerializedName("cost_of_delivery") val deliveryCost: Double,

    // Минимальная сумма любого заказа
    @SerializedName("minimum_order_amount") val minSumOrder: Double,

    // Минимальная сумма заказа для бесплатной доставки
    @SerializedName("free_delivery_from") val minSumFreeDelivery: Double,

    // Признак ограничения минимальной суммы заказа для бесплатной доставки
    @SerializedName("paid_delivery_mode") val isNotFreeDelivery: Boolean,

    // Альтернативная минимальная сумма любого заказа
    @SerializedName("other_minimum_order_amount") val extraSum: Double,

    // Дни недели в которых доступен альтернативный период оформления доставки
    @SerializedName("other_minimum_order_amount_days") val extraSumDays: List<Int>,

    // Период дня в который доступна альтернативная минимальная сумма любого заказа
    @SerializedName("other_minimum_order_amount_time_periods") val extraDayPeriods: List<TimePeriod>,

    // Признак применения альтернативной минимальной суммы любого заказа
    @SerializedName("other_minimum_order_amount_mode") val isExtraMinSum: Boolean
) : Serializable
