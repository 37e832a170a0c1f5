/*
 * Holds one special offer as read from JSON by Gson, whose field names come from the
 * SerializedName keys, and serves it to list diffing through DiffItem. Constructor values describe
 * the offer; three mutable properties in the body record the result of an online check and are
 * carried from one instance to another by setOnlineParameters. Equality and both hash methods
 * include those three properties, so a list item counts as changed when only its check state
 * changes. The remaining getters classify the offer from type, operatingMode, discount and promo
 * fields.
 */
package com.norneno.data.dto.specialOffers

import com.norneno.data.dto.sale.SaleWorkTime
import com.norneno.presentation.base.adapter.diff.DiffItem
import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * As a data class it still gets copy and componentN, but copy only passes constructor values, so a
 * copied instance starts with apiChecked false, onlineOfferError null and offerPromoWork false
 * until setOnlineParameters is called on it.
 */
data class SpecialOffer(
    @SerializedName("id")
    val id: String,
    @SerializedName("date_available")
    val dateAvailable: Date?,
    @SerializedName("date_expiration")
    val dateExpiration: Date?,
    @SerializedName("operating_mode")
    val operatingMode: OperationMode?,
    @SerializedName("authorized_users_enabled")
    val authorizedUsersEnabled: Boolean,
    @SerializedName("work_with_pay_bonuses_enabled")
    val workWithPayBonusesEnabled: Boolean,
    @SerializedName("accrual_bonuses_enabled")
    val accrualBonusesEnabled: Boolean,
    @SerializedName("first_purchase_enabled")
    val firstPurchaseEnabled: Boolean,
    @SerializedName("reuse_enabled")
    val reuse: Boolean,
    @SerializedName("use_only_one_time_in_cart_enabled")
    val useOnlyOneTime: Boolean,
    @SerializedName("from_to_sums_for_items_from_conditions_enabled")
    val fromToSumsItemsFromConditions: Boolean,
    @SerializedName("delivery_method")
    val deliveryMethod: OfferDeliveryMethod,
    @SerializedName("days_of_week")
    val daysOfWeek: List<String>?,
    @SerializedName("time_periods")
    val timePeriod: SaleWorkTime?,
    @SerializedName("from_sum")
    val fromSum: Double?,
    @SerializedName("to_sum")
    val toSum: Double?,
    @SerializedName("promo_code")
    val promoCode: String?,
    @SerializedName("promo_code_count")
    val promoCodeCount: Int?,
    @SerializedName("type")
    val type: SpecialOfferType?,
    @SerializedName("ids")
    val ids: SpecialOfferIds?,
    @SerializedName("item_count")
    val itemCount: Int,
    @SerializedName("one_item_from_conditions_enabled")
    val oneItemFromConditions: Boolean,
    @SerializedName("discount")
    val discount: Double?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("description")
    val description: String?,
    @SerializedName("image")
    val image: String?,
) : DiffItem {

    // Online check state, kept outside the constructor so it plays no part in JSON field mapping,
    // yet it is counted by equals, hashCode and getHash.
    var apiChecked: Boolean = false
    var onlineOfferError: SpecialOfferError? = null

    var offerPromoWork: Boolean = false

    // id must be a decimal integer string within Int range; any other text makes toInt throw
    // NumberFormatException when the list asks for the diff id.
    override fun getDiffId(): Int = id.toInt()

    // Starts from hashCode(), which already includes the three online fields, then folds each of
    // them in again with multiplier 31: result times 31 plus apiChecked, times 31 plus the error
    // hash or 0 when null, times 31 plus offerPromoWork.
    override fun getHash(): Int = ((hashCode() * 31 + apiChecked.hashCode()) * 31 + (onlineOfferError?.hashCode() ?: 0)) * 31 + offerPromoWork.hashCode()

    // Unlike the generated members, equality also covers the online check state
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing runtime classes rather than using an is check means an instance of a subclass
        // never equals a plain SpecialOffer.
        if (javaClass != other?.javaClass) return false

        other as SpecialOffer

        if (id != other.id) return false
        if (dateAvailable != other.dateAvailable) return false
        if (dateExpiration != other.dateExpiration) return false
        if (operatingMode != other.operatingMode) return false
        if (authorizedUsersEnabled != other.authorizedUsersEnabled) return false
        if (workWithPayBonusesEnabled != other.workWithPayBonusesEnabled) return false
        if (accrualBonusesEnabled != other.accrualBonusesEnabled) return false
        if (firstPurchaseEnabled != other.firstPurchaseEnabled) return false
        if (reuse != other.reuse) return false
        if (useOnlyOneTime != other.useOnlyOneTime) return false
        if (fromToSumsItemsFromConditions != other.fromToSumsItemsFromConditions) return false
        if (deliveryMethod != other.deliveryMethod) return false
        if (daysOfWeek != other.daysOfWeek) return false
        if (timePeriod != other.timePeriod) return false
        if (fromSum != other.fromSum) return false
        if (toSum != other.toSum) return false
        if (promoCode != other.promoCode) return false
        if (promoCodeCount != other.promoCodeCount) return false
        if (type != other.type) return false
        if (ids != other.ids) return false
        if (itemCount != other.itemCount) return false
        if (oneItemFromConditions != other.oneItemFromConditions) return false
        if (discount != other.discount) return false
        if (name != other.name) return false
        if (description != other.description) return false
        if (image != other.image) return false
        if (apiChecked != other.apiChecked) return false
        if (onlineOfferError != other.onlineOfferError) return false

        return offerPromoWork == other.offerPromoWork
    }

    // Each step multiplies the running value by 31 and adds the next field's hash, with 0 for a
    // null field, in the same field order as equals. The three vars take part, so changing them on
    // an instance held in a hash-based collection leaves it filed under its old hash.
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + (dateAvailable?.hashCode() ?: 0)
        result = 31 * result + (dateExpiration?.hashCode() ?: 0)
        result = 31 * result + (operatingMode?.hashCode() ?: 0)
        result = 31 * result + authorizedUsersEnabled.hashCode()
        result = 31 * result + workWithPayBonusesEnabled.hashCode()
        result = 31 * result + accrualBonusesEnabled.hashCode()
        result = 31 * result + firstPurchaseEnabled.hashCode()
        result = 31 * result + reuse.hashCode()
        result = 31 * result + useOnlyOneTime.hashCode()
        result = 31 * result + fromToSumsItemsFromConditions.hashCode()
        result = 31 * result + deliveryMethod.hashCode()
        result = 31 * result + (daysOfWeek?.hashCode() ?: 0)
        result = 31 * result + (timePeriod?.hashCode() ?: 0)
        result = 31 * result + (fromSum?.hashCode() ?: 0)
        result = 31 * result + (toSum?.hashCode() ?: 0)
        result = 31 * result + (promoCode?.hashCode() ?: 0)
        // An Int's own value is its hash, so the count, or 0 when null, is added directly;
        // itemCount below works the same way.
        result = 31 * result + (promoCodeCount ?: 0)
        result = 31 * result + (type?.hashCode() ?: 0)
        result = 31 * result + (ids?.hashCode() ?: 0)
        result = 31 * result + itemCount
        result = 31 * result + oneItemFromConditions.hashCode()
        result = 31 * result + (discount?.hashCode() ?: 0)
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + (image?.hashCode() ?: 0)
        result = 31 * result + apiChecked.hashCode()
        result = 31 * result + (onlineOfferError?.hashCode() ?: 0)
        result = 31 * result + offerPromoWork.hashCode()
        return result
    }

    // Discount offers take their ids from the action group and all others from the condition
    // group; a null ids gives null either way.
    val offerIds: Ids?
        get() = if (isDiscount)
            ids?.action
        else
            ids?.condition

    // True for the two modes that include an automatic action; a null operatingMode gives false.
    val isAutomatic: Boolean
        get() = operatingMode == OperationMode.INFORMING_AND_AUTOMATIC_ACTION
            || operatingMode == OperationMode.AUTOMATIC_ACTION

    // A null discount counts as 0.0 and so is never a discount. Discount 10.0 with type
    // FREE_ITEM_TO_CHOOSE also gives false, because that type is neither fixed nor percent.
    val isDiscount: Boolean
        get() = (discount ?: 0.0) > 0 && (isFixedDiscountType || isPercentDiscountType)

    val isFixedDiscountType: Boolean
        get() = SpecialOfferType.FIXED_DISCOUNT_ON_ALL_ORDER == type
            || SpecialOfferType.FIXED_DISCOUNT_ON_ITEMS_FROM_CATEGORIES == type
            || SpecialOfferType.FIXED_DISCOUNT_ON_ITEMS == type
            || SpecialOfferType.FIXED_DISCOUNT_ON_NEXT_ITEM == type
            || SpecialOfferType.FIXED_DISCOUNT_ON_NEXT_ITEM_FROM_CATEGORIES == type

    val isFreeItemType: Boolean
        get() = SpecialOfferType.FREE_ITEM_TO_CHOOSE == type
            || SpecialOfferType.FREE_ITEM_TO_CHOOSE_IF_BUY_ITEMS == type
            || SpecialOfferType.FREE_ITEM_TO_CHOOSE_IF_BUY_ITEMS_FROM_CATEGORIES == type

    val isInforming: Boolean
        get() = operatingMode == OperationMode.INFORMING
            || operatingMode == OperationMode.INFORMING_AND_AUTOMATIC_ACTION
            || operatingMode == OperationMode.INFORMING_AND_PROMO_CODE

    // Because && binds tighter than ||, this reads as (count above 0 and code present) or not
    // reusable or first-purchase only. For example, promoCodeCount null, reuse true and
    // firstPurchaseEnabled false gives false, while reuse false alone gives true.
    val isNeedToApiCheck: Boolean
        get() = (promoCodeCount ?: 0) > 0 && promoCode != null
            || !reuse
            || firstPurchaseEnabled

    // Covers both fixed and percent next-item types, with and without categories: four types in
    // all.
    val isNextItemType: Boolean
        get() = SpecialOfferType.FIXED_DISCOUNT_ON_NEXT_ITEM == type
            || SpecialOfferType.FIXED_DISCOUNT_ON_NEXT_ITEM_FROM_CATEGORIES == type
            || SpecialOfferType.PERCENT_DISCOUNT_ON_NEXT_ITEM == type
            || SpecialOfferType.PERCENT_DISCOUNT_ON_NEXT_ITEM_FROM_CATEGORIES == type

    // Only the items and items-from-categories variants count; all-order and next-item types give
    // false.
    val isOnItemsType: Boolean
        get() = SpecialOfferType.PERCENT_DISCOUNT_ON_ITEMS_FROM_CATEGORIES == type
            || SpecialOfferType.PERCENT_DISCOUNT_ON_ITEMS == type
            || SpecialOfferType.FIXED_DISCOUNT_ON_ITEMS_FROM_CATEGORIES == type
            || SpecialOfferType.FIXED_DISCOUNT_ON_ITEMS == type

    // The five percent types, mirroring the five fixed types above; a null type matches neither
    // group.
    val isPercentDiscountType: Boolean
        get() = SpecialOfferType.PERCENT_DISCOUNT_ON_ALL_ORDER == type
            || SpecialOfferType.PERCENT_DISCOUNT_ON_ITEMS_FROM_CATEGORIES == type
            || SpecialOfferType.PERCENT_DISCOUNT_ON_ITEMS == type
            || SpecialOfferType.PERCENT_DISCOUNT_ON_NEXT_ITEM == type
            || SpecialOfferType.PERCENT_DISCOUNT_ON_NEXT_ITEM_FROM_CATEGORIES == type

    // A null or empty promoCode gives false whatever the mode, and a code alone is not enough
    // unless the mode is one of the two promo-code modes.
    val isPromo: Boolean
        get() = promoCode?.isNotEmpty() == true
            && (operatingMode == OperationMode.PROMO_CODE || operatingMode == OperationMode.INFORMING_AND_PROMO_CODE)

    // The two free-item types that depend on bought items; plain FREE_ITEM_TO_CHOOSE is left out.
    val isTypeSumForConditions: Boolean
        get() =
            SpecialOfferType.FREE_ITEM_TO_CHOOSE_IF_BUY_ITEMS == type
                || SpecialOfferType.FREE_ITEM_TO_CHOOSE_IF_BUY_ITEMS_FROM_CATEGORIES == type

    // True for each of the five types whose names end in FROM_CATEGORIES, across free-item, fixed
    // and percent kinds.
    fun fromCategories(): Boolean =
        SpecialOfferType.FREE_ITEM_TO_CHOOSE_IF_BUY_ITEMS_FROM_CATEGORIES == type
            || SpecialOfferType.FIXED_DISCOUNT_ON_ITEMS_FROM_CATEGORIES == type
            || SpecialOfferType.FIXED_DISCOUNT_ON_NEXT_ITEM_FROM_CATEGORIES == type
            || SpecialOfferType.PERCENT_DISCOUNT_ON_ITEMS_FROM_CATEGORIES == type
            || SpecialOfferType.PERCENT_DISCOUNT_ON_NEXT_ITEM_FROM_CATEGORIES == type

    // Copies the check state from another instance, typically a freshly received one, so equals
    // and both hash values of this instance change to match those fields.
    fun setOnlineParameters(fromOffer: SpecialOffer) {
        apiChecked = fromOffer.apiChecked
        onlineOfferError = fromOffer.onlineOfferError
        offerPromoWork = fromOffer.offerPromoWork
    }
}
