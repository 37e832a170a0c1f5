/*
 * Builds a cart entry from a Food and a chosen FoodParameter, copying what it needs at
 * construction so the entry holds its own parameter and cart settings objects. Count, parameter,
 * offers and flags stay mutable, and clone also copies the parameter and the offer list. getDiffId
 * tells entries apart for a diffing adapter, while getHash folds in every property so that any
 * content change shows.
 */
package com.norneno.data.dto.cart

import com.norneno.data.dto.bonuses.BonusItem
import com.norneno.data.dto.foods.CartSettings
import com.norneno.data.dto.foods.Food
import com.norneno.data.dto.foods.FoodParameter
import com.norneno.presentation.base.adapter.diff.DiffItem

import java.io.Serializable

class CartItem (food: Food, chosenParameter: FoodParameter, count: Int = 1) : Serializable, Cloneable, DiffItem {
    var offerId: String = "0"

    val name: String
    val description: String
    val image: String?
    val categoryId: Int
    val parameterId: Int
    var cartSettings: CartSettings
    var specialOffers = mutableListOf<CartSpecialOffer>()
        private set
    var chosenParameter: FoodParameter
    val bonuses: BonusItem?
    var count: Int
    var isFreeItem = false
    var timestampCreate: Long = System.currentTimeMillis()

    init {
        name = food.name
        description = food.description
        image = food.image?.portrait
        categoryId = food.categoryId
        // Cloned so that later edits to the caller's FoodParameter do not change this entry.
        this.chosenParameter = chosenParameter.clone()
        parameterId = chosenParameter.parameterId
        // When the Food has no cart settings, all three flags fall back to false.
        cartSettings = food.cartSettings?.let { CartSettings(it.minimumSum, it.discount, it.freeDelivery) }
            ?: CartSettings(false, false, false)
        bonuses = food.bonuses?.let { BonusItem(it.accrual, it.withdraw) }
        this.count = count
    }

    fun addSpecialOffers(cartSpecialOffer: CartSpecialOffer) {
        specialOffers.add(cartSpecialOffer)
    }

    fun clearItemOffers() {
        specialOffers.clear()
    }

    fun incCount() {
        count++
    }

    fun decCount() {
        if (count > 0) count--
    }

    /**
     * super.clone is shallow, so the parameter and offer list are replaced with copies; otherwise
     * the clone and this item would share and mutate them together.
     */
    public override fun clone(): CartItem {
        return (super.clone() as CartItem).also {
            it.chosenParameter = this@CartItem.chosenParameter.clone()
            it.specialOffers = this@CartItem.specialOffers.map { it.clone() }.toMutableList()
            it.timestampCreate = timestampCreate
        }
    }

    override fun getDiffId(): Int {
        // Identity mixes parameter, creation time and modifier hash, so two entries of one
        // parameter with different modifiers or creation times count as separate rows.
        return (parameterId * 31 + timestampCreate.hashCode()) * 31 + chosenParameter.getModifiersHash()
    }

    override fun getHash(): Int {
        var hash = 31 * parameterId + name.hashCode()
        hash = 31 * hash + description.hashCode()
        if (image != null) hash = 31 * hash + image.hashCode()
        var offersHash = 0
        // Offer hashes are summed, so the order of the offers does not change the result.
        for (cartSpecialOffer in specialOffers) offersHash += cartSpecialOffer.hashCode()

        return ((((((((((hash * 31 + offersHash)
                * 31 + categoryId.hashCode())
                * 31 + parameterId.hashCode())
                * 31 + chosenParameter.hashCode())
                * 31 + cartSettings.hashCode())
                * 31 + (bonuses?.hashCode() ?: 0))
                * 31 + count.hashCode())
                * 31 + isFreeItem.hashCode())
                * 31 + offerId.hashCode())
                * 31 + timestampCreate.hashCode())
    }
}
