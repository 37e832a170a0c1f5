package com.norneno.data.dto.history

import com.google.gson.annotations.SerializedName
import com.norneno.data.dto.DiscountType
import java.io.Serializable

/** The basket of a placed order: its lines, the discounts it got and the bonuses it earned or spent. */
class CartOrder(
    @SerializedName("items") val items: List<CartOrderItem>?,
    @SerializedName("discount") val discount: Discount?,
    @SerializedName("bonuses") val bonuses: Bonuses?
) : Serializable {

    /** items: the percentage off the lines; pickup: what collecting the order took off. */
    class Discount(
        @SerializedName("items") val items: Int?,
        @SerializedName("pickup") val pickup: PickupDiscount?
    ) : Serializable

    class PickupDiscount(
        @SerializedName("amount") val amount: String?,
        @SerializedName("discount_type") val discountType: DiscountType?
    ) : Serializable

    class Bonuses(
        @SerializedName("accrual") val accrual: BonusSum?,
        @SerializedName("withdraw") val withdraw: BonusSum?
    ) : Serializable

    class BonusSum(@SerializedName("sum") val sum: Double?) : Serializable
}
