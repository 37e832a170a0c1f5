/*
 * Keeps an in-memory shopping cart of CartItem lines together with three lists of special offers,
 * and tells registered CartListeners about changes through a debounced Handler post. Food
 * selections enter through addFood, which hands foods with modifiers to addFoodWithCount; counts
 * change through the increment, decrement and remove methods. Most changes to the lines end in
 * notifyChanged, so listeners get one onCartChanged call 50 ms after the last change in a burst.
 * Promo offers are added, refreshed against a fresh offer list and filtered by offerPromoWork, and
 * free-item lines are pruned against allOffers and the limits of an OfferValidator.
 */
package com.norneno.domain

import android.content.Context
import android.os.Handler
import com.NorneNo.KurskMakPizza.R
import app.core.data.storage.AuthSettings
import app.core.ui.base.dialog.positiveButton
import app.core.ui.base.dialog.showDialog
import com.norneno.data.dto.cart.CartItem
import com.norneno.data.dto.foods.CategoryFood
import com.norneno.data.dto.foods.Food
import com.norneno.data.dto.specialOffers.SpecialOffer
import com.norneno.domain.managers.CartPreferences
import com.norneno.domain.managers.OfferValidator
import com.norneno.domain.managers.menu.ModifierMatcher
import java.io.Serializable

class CartManager : Serializable {

    /**
     * Only setTotal writes this; nothing here derives it from the cart lines.
     */
    var total: Double = 0.0
        private set

    private var isReady = false
    val cartItems = mutableListOf<CartItem>()
    private val offers: MutableList<SpecialOffer> = mutableListOf()
    val promoOffers: MutableList<SpecialOffer> = mutableListOf()
    val freeItemOffers: MutableList<SpecialOffer> = mutableListOf()

    /**
     * Recomputed on every read: the plain offers plus only those promo offers whose offerPromoWork
     * is true.
     */
    val allOffers: List<SpecialOffer> get() = offers + getActivePromoOffers()

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the manager, so
     * listeners are called on that thread.
     */
    private val handler = Handler()
    private val notifyRunnable = Runnable {
        listeners.forEach { it.onCartChanged() }
    }
    private val listeners = mutableListOf<CartListener>()

    val isCartEmpty: Boolean
        get() = cartItems.isEmpty()

    val totalCount: Int
        get() = cartItems.sumBy { it.count }

    private fun findItem(food: Food): CartItem? =
        cartItems.find { food.chosenParameter.sameWithParameter(it.chosenParameter) }

    /**
     * Also true for an empty list, because all() on no elements is true.
     */
    private fun allItemsFree(): Boolean = cartItems.all { it.isFreeItem }

    fun incrementItem(item: CartItem) {

        // Free lines are not incremented.
        if (item.isFreeItem) return

        // Matched by diffId, so any instance with the same diffId works; nothing is added when no
        // line matches.
        val cartItem = cartItems.firstOrNull { it.diffId == item.diffId }
        if (cartItem != null) {
            cartItem.incCount()
            notifyChanged()
        }
    }

    fun removeItem(item: CartItem) {
        cartItems.remove(item)
        // When only free lines remain, clearCart empties the lines and every offer list.
        if (cartItems.isEmpty() || allItemsFree()) {
            clearCart()
        }
        // clearCart has already posted a notification; the debounce merges both into one.
        notifyChanged()
    }

    // Debounces listener notifications so that several changes in a row notify only once
    fun notifyChanged() {
        // Removing all pending posts restarts the 50 ms window: three changes 10 ms apart give one
        // notification 50 ms after the third.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed(notifyRunnable, 50)
    }

    fun setTotal(value: Double, notify: Boolean) {
        total = value
        if (notify) {
            notifyChanged()
        }
    }

    fun setReady(ready: Boolean, notify: Boolean) {
        isReady = ready
        if (notify) {
            notifyChanged()
        }
    }

    /**
     * The notify flag only resets the two CartPreferences values; listeners are notified either
     * way.
     */
    fun clearCart(notify: Boolean = false) {
        cartItems.clear()
        offers.clear()
        promoOffers.clear()
        freeItemOffers.clear()

        if (notify) {
            CartPreferences.setCommentChanged(false)
            CartPreferences.setOnlyPromoOffers(true)
        }
        notifyChanged()
    }

    fun addListener(listener: CartListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: CartListener) {
        listeners.remove(listener)
    }

    fun isReady(): Boolean {
        return isReady
    }

    /**
     * parameterCount is taken as the new count unless add is true. Example: a line holds 2 and
     * parameterCount is 3, so the line becomes 3, or 5 with add; a parameterCount of 0 removes the
     * line.
     */
    fun addFood(food: Food?, add: Boolean = false) {

        if (food == null) return

        // Foods with modifiers always add to the existing count, capped at 99.
        if (food.isChosenParameterWithModifiers()) {
            addFoodWithCount(food)
            return
        }

        // Free lines are skipped, so a paid line with the same parameter is created beside a free
        // one.
        val item = cartItems.find { food.chosenParameter.sameWithParameter(it.chosenParameter) && !it.isFreeItem }
        val parameterCount = food.parameterCount

        if (item == null) {
            if (parameterCount == 0) return
            val item = CartItem(food, food.chosenParameter, parameterCount).apply {
                timestampCreate = System.currentTimeMillis()
            }

            cartItems.add(item)
        } else {
            if (parameterCount == 0) {
                cartItems.remove(item)
            } else if (add) {
                item.count = item.count + parameterCount
            } else {
                item.count = parameterCount
            }
        }

        notifyChanged()
    }

    fun decrementItem(item: CartItem) {

        val cartItem = cartItems.firstOrNull { it.diffId == item.diffId }

        // A count that falls to 0 goes through removeItem, which handles clearing and
        // notification.
        cartItem?.apply {
            decCount()
            if (count > 0) {
                // If every remaining line is free, the cart is cleared.
                if (cartItems.isEmpty() || allItemsFree()) {
                    clearCart()
                }
                notifyChanged()
            } else {
                removeItem(cartItem)
            }
        }
    }

    /**
     * Sets offerPromoWork on each promo offer to whether an offer with the same id is in list,
     * which decides getActivePromoOffers and allOffers; listeners are not notified.
     */
    fun updatePromoStates(list: List<SpecialOffer>) {
        for (it in promoOffers) {
            val offerPromoWork = list.any { offer -> offer.id == it.id }
            it.offerPromoWork = offerPromoWork
        }
    }

    /**
     * findItem also matches free lines, unlike the lookup in addFood.
     */
    private fun addFoodWithCount(food: Food) {

        if (food.parameterCount == 0) return

        val item = findItem(food)

        if (item == null) {
            val item = CartItem(food, food.chosenParameter, food.parameterCount).apply {
                timestampCreate = System.currentTimeMillis()
            }
            cartItems.add(item)
        } else {
            // The count of one cart item is capped at 99
            val count = item.count
            // Example: 97 in the cart plus 5 chosen gives 99, not 102.
            val newCount = if (food.parameterCount + count > 99) 99 else count + food.parameterCount
            item.count = newCount
        }

        // Resets the food's chosen count after it has been added.
        food.clearParameterCount()
        notifyChanged()
    }

    /**
     * Only lines without modifiers count; if the first matching line is free, 0 is returned.
     */
    fun getCountByParameter(parameterId: Int): Int {

        val cartItem = cartItems.firstOrNull {
            it.parameterId == parameterId && it.chosenParameter.getModifiersCount() == 0
        }

        if (cartItem != null) {
            if (cartItem.isFreeItem) return 0
            return cartItem.count
        }

        return 0
    }

    /**
     * list must not be null; the !! throws otherwise. No notification is sent.
     */
    fun setOffers(list: List<SpecialOffer>?) {
        offers.clear()
        offers.addAll(list!!)
    }

    fun removeOffer(offer: SpecialOffer) {
        val anyRemoved = promoOffers.removeAll { offer.id == it.id }
        if (anyRemoved) {
            notifyChanged()
        }
    }

    fun addCartItem(item: CartItem) {
        item.timestampCreate = System.currentTimeMillis()
        cartItems.add(item)
        notifyChanged()
    }

    /**
     * With withCode false the live mutable promoOffers list itself is returned.
     */
    fun getActivePromoOffers(withCode: Boolean = true): List<SpecialOffer> {
        return if (withCode) {
            promoOffers.filter { it.offerPromoWork }
        } else {
            promoOffers
        }
    }

    /**
     * Unlike decrementItem, a positive remaining count never clears a cart of free lines;
     * removeItem's notification and this one are merged by the debounce.
     */
    fun decrementByParameter(parameterId: Int) {
        val cartItem = cartItems.find { it.parameterId == parameterId && it.chosenParameter.getModifiersCount() == 0 }
        if (cartItem != null) {
            cartItem.decCount()
            if (cartItem.count <= 0) {
                removeItem(cartItem)
            }
            notifyChanged()
        }
    }

    /**
     * A line is removed when no food in the category has its parameter, the food is unpublished,
     * or its modifiers changed. If foods is null, every line is removed.
     */
    fun removeUnavailableItems(category: CategoryFood): Boolean {
        // An explicit iterator lets lines be removed during the scan.
        val iter = cartItems.iterator()
        var removed = false
        while (iter.hasNext()) {
            val cartItem = iter.next()
            // Takes the first food whose parameters contain the line's parameterId; null foods
            // gives null, so the line is removed.
            val food = category.foods?.asSequence()?.filter {
                it.parameters?.any { it.parameterId == cartItem.parameterId } ?: false
            }?.firstOrNull()

            if (food == null || !food.published) {
                iter.remove()
                removed = true
            } else {
                val cartMods = cartItem.chosenParameter.categoryModifiers?.flatMap { it.modifiers ?: emptyList() }
                // The !! holds because the filter above only matched when parameters were present
                // and contained this id.
                if (ModifierMatcher.modifiersChanged(food.parameters!!.first { it.parameterId == cartItem.parameterId }, cartMods)) {
                    removed = true
                    iter.remove()
                }
            }
        }

        if (removed) {
            notifyChanged()
        }

        return removed
    }

    /**
     * Offers that are not promo and duplicate ids are ignored.
     */
    fun addPromoOffer(offer: SpecialOffer) {

        if (!offer.isPromo) return

        for (it in promoOffers)
            if (offer.id == it.id)
                return

        promoOffers.add(offer)
        notifyChanged()
    }

    fun hasPromoCode(s: String?): Boolean {

        if (s == null) return false

        for (it in promoOffers)
            // Exact, case-sensitive comparison.
            if (s == it.promoCode)
                return true

        return false
    }

    /**
     * Each kept promo offer is replaced by the matching instance from list, in the current order;
     * offers absent from list are dropped. No notification is sent.
     */
    fun updatePromoOffers(list: List<SpecialOffer>?) {
        if (list == null || list.isEmpty()) {
            promoOffers.clear()
            return
        }

        val newList = mutableListOf<SpecialOffer>()

        for (offer in promoOffers) {

            val updatedOffer = list.firstOrNull { it.id == offer.id }

            if (updatedOffer != null) {
                newList.add(updatedOffer)
            }
        }

        promoOffers.clear()
        promoOffers.addAll(newList)
    }

    fun refreshOffers(context: Context, list: List<SpecialOffer>) {
        val newList = mutableListOf<SpecialOffer>()
        var showChangedOfferWarning = false

        for (offer in promoOffers) {

            val sameOffer = list.find { it.id == offer.id }

            // An offer is dropped if it disappeared, stopped being reusable, changed code or code
            // count, newly requires authorization while the user is not authorized, newly requires
            // a first purchase, is not yet available or has expired, or changed delivery method,
            // days, time period or type. A missing dateAvailable counts as available and a missing
            // dateExpiration as never expiring.
            if (sameOffer == null
                    || offer.reuse && !sameOffer.reuse
                    || offer.promoCode != sameOffer.promoCode
                    || offer.promoCodeCount != sameOffer.promoCodeCount
                    || !offer.authorizedUsersEnabled && sameOffer.authorizedUsersEnabled && !AuthSettings.isAuthorized()
                    || !offer.firstPurchaseEnabled && sameOffer.firstPurchaseEnabled
                    || (sameOffer.dateAvailable?.time ?: 0) > System.currentTimeMillis()
                    || (sameOffer.dateExpiration?.time ?: Long.MAX_VALUE) < System.currentTimeMillis()
                    || offer.deliveryMethod != sameOffer.deliveryMethod
                    || offer.daysOfWeek != sameOffer.daysOfWeek
                    || offer.timePeriod != sameOffer.timePeriod
                    || offer.type != sameOffer.type) {
                showChangedOfferWarning = true
            } else {
                // The fresh instance receives setOnlineParameters from the old one before
                // replacing it.
                sameOffer.setOnlineParameters(offer)
                newList.add(sameOffer)
            }
        }

        if (showChangedOfferWarning) {
            // One dialog is shown however many offers were dropped.
            context.showDialog(R.string.promo_offer_changed_and_removed_from_basket) {
                positiveButton {}
            }
        }

        // Listeners are not notified here.
        this.promoOffers.clear()
        this.promoOffers.addAll(newList)
    }

    /**
     * Counts per offer use the live cartItems, so removals earlier in the loop are seen. Example:
     * limit 1, two free lines of count 1; at the first line the sum is 2, so it is removed, and at
     * the second the sum is 1, so it stays.
     */
    fun removeInvalidFreeItems(validator: OfferValidator) {

        val activeOffers = allOffers.filter { it.isFreeItemType }
        val freeItems = this.cartItems.filter { it.isFreeItem }

        // Nothing to check when there are neither free-item offers nor free lines.
        if (activeOffers.isEmpty() && freeItems.isEmpty()) return

        val iter = this.cartItems.iterator()
        while (iter.hasNext()) {

            val freeItem = iter.next()

            if (!freeItem.isFreeItem) continue

            val offer = activeOffers.firstOrNull { freeItem.offerId == it.id }

            if (offer == null) {
                iter.remove()
            } else {
                val maxCount = validator.getMaxFreeCount(offer)

                val existingItems = cartItems.filter { it.offerId == offer.id }
                val itemsCountInCart = existingItems.sumBy { it.count }

                if (itemsCountInCart > maxCount) iter.remove()
            }
        }
    }

    /**
     * An offer counts as active when it is free-item type, is automatic or has its code among
     * promoOffers, and the validator does not mark it unavailable; the list is replaced without
     * notification.
     */
    fun updateFreeItemOffers(validator: OfferValidator, list: List<SpecialOffer>) {

        val activeOffers = mutableListOf<SpecialOffer>()

        for (it in list) {

            val active = it.isFreeItemType
                    && (it.isAutomatic || hasPromoCode(it.promoCode))
                    && !validator.isUnavailable(it)

            if (active) activeOffers.add(it)
        }

        freeItemOffers.clear()
        freeItemOffers.addAll(activeOffers)
    }

    /**
     * Called on the Handler's thread after the debounce delay.
     */
    interface CartListener {
        fun onCartChanged()
    }
}
