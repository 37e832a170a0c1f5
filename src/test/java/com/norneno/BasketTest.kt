/*
 * Exercises CartManager on its own: each test gets a fresh manager and takes dishes and offers
 * from requests sent through send. The helpers change the cached Food objects before each addFood.
 * choose sets parameterCount and withCheese raises the first modifier, so a later add of the same
 * id carries whatever was set before. counts reduces the cart to pairs of parameter id and count,
 * compared in cart order. Before counting change notices, the tests idle the main looper for 60
 * ms.
 */
package com.norneno

import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.NorneNo.KurskMakPizza.R
import com.norneno.data.dto.cart.CartItem
import com.norneno.data.dto.foods.CategoryFood
import com.norneno.data.dto.foods.Food
import com.norneno.domain.CartManager
import com.norneno.domain.managers.OfferValidator
import com.norneno.domain.requests.MenuRequest
import com.norneno.domain.requests.SpecialOffersRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BasketTest {
    /**
     * JUnit makes a new instance for each test method, so no cart state carries from one test to
     * the next.
     */
    private val cart = CartManager()
    private val menu by lazy { send(MenuRequest()).getOrThrow() }
    /**
     * Only the offers list of the response is kept, fetched once per test.
     */
    private val offers by lazy { send(SpecialOffersRequest()).getOrThrow().specialOffers }

    private fun food(id: Int) = menu.foods.first { it.id == id }
    private fun counts() = cart.cartItems.map { it.parameterId to it.count }
    private fun Food.choose(count: Int) = apply { parameterCount = count }
    private fun Food.withCheese() = apply { chosenParameter.categoryModifiers!![0].modifiers!![0].incCount() }

    @Test
    fun aBasketIsFilledChangedAndEmptiedWithOneNoticePerBurst() {
        var notices = 0
        cart.addListener(object : CartManager.CartListener {
            override fun onCartChanged() {
                notices++
            }
        })
        cart.addFood(food(201).choose(2))
        cart.addFood(food(103).choose(1))
        // add = true adds the three to the existing two, giving one lemonade line of 5.
        cart.addFood(food(201).choose(3), add = true)
        assertEquals(listOf(2011 to 5, 1031 to 1), counts())
        cart.incrementItem(cart.cartItems[1])
        // The Pepperoni goes from 1 to 2 and the lemonade from 5 to 4, a total of 6.
        cart.decrementItem(cart.cartItems[0])
        assertEquals(listOf(2011 to 4, 1031 to 2), counts())
        assertEquals(6, cart.totalCount)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60))
        // All the changes before the idle arrive as a single notice.
        assertEquals(1, notices)
        // With add left false, a chosen count of 0 removes the lemonade line of 4, leaving the
        // Pepperoni's 2 for the two decrements.
        cart.addFood(food(201).choose(0))
        cart.decrementItem(cart.cartItems[0])
        cart.decrementItem(cart.cartItems[0])
        assertTrue(cart.isCartEmpty)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60))
        // The second burst brings exactly one more notice.
        assertEquals(2, notices)
    }

    @Test
    fun aPromoCodeTheServerNoLongerListsIsDroppedWithOneWarning() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val promo = offers.first { it.id == "2" }
        cart.addPromoOffer(promo)
        cart.addPromoOffer(offers.first { it.id == "1" })
        assertTrue(cart.hasPromoCode("PIZZA10"))
        // After both adds the cart holds one promo offer, and it answers to PIZZA10.
        assertEquals(1, cart.promoOffers.size)

        // Refreshing with the same list keeps the offer and shows no dialog.
        cart.refreshOffers(activity, offers)
        assertEquals(1, cart.promoOffers.size)
        assertTrue(ShadowDialog.getLatestDialog() == null)

        // Once the server's list lacks offer "2", the offer is dropped and one dialog explains
        // why.
        cart.refreshOffers(activity, offers.filter { it.id != "2" })
        assertTrue(cart.promoOffers.isEmpty())
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)!!.text
        assertEquals(activity.getString(R.string.promo_offer_changed_and_removed_from_basket), message)
    }

    @Test
    fun dishesWithModifiersMergeUpToNinetyNine() {
        cart.addFood(food(101).withCheese().choose(60))
        // The second add reuses the same Food with cheese still chosen, so the lines merge; 60 +
        // 60 = 120 stops at 99.
        cart.addFood(food(101).choose(60))
        assertEquals(listOf(1011 to 99), counts())
        assertEquals("the line with modifiers is not counted by parameter", 0, cart.getCountByParameter(1011))
        // Clearing the modifiers on the shared Food makes the next add a plain line.
        food(101).chosenParameter.clearModifiers()
        cart.addFood(food(101).choose(1))
        assertEquals("without modifiers it is a line of its own", listOf(1011 to 99, 1011 to 1), counts())
    }

    @Test
    fun aChosenCountOfZeroAddsNoLine() {
        cart.addFood(food(201).choose(0))
        assertTrue(cart.isCartEmpty)
    }

    @Test
    fun linesOfDishesGoneFromTheMenuOrChangedAreRemoved() {
        cart.addFood(food(201).choose(1))
        cart.addFood(food(202).choose(1))
        cart.addFood(food(101).withCheese().choose(1))
        cart.addFood(food(102).choose(1))
        val fresh = send(MenuRequest()).getOrThrow().foods.filter { it.id != 102 }
        // Changing the fresh menu's chosen parameter position does not remove the 101 line, which
        // keeps its own parameter.
        fresh.first { it.id == 101 }.chosenParameterPosition = 1
        assertTrue(cart.removeUnavailableItems(CategoryFood(foods = fresh)))
        assertEquals("unpublished and missing dishes go", listOf(2011 to 1, 1011 to 1), counts())

        // Emptying the modifiers of 101's first parameter removes the cheese the line had chosen.
        fresh.first { it.id == 101 }.parameters!![0].categoryModifiers!![0].modifiers = emptyList()
        assertTrue(cart.removeUnavailableItems(CategoryFood(foods = fresh)))
        assertEquals("a chosen modifier that is gone takes its line", listOf(2011 to 1), counts())
        // false once there is nothing left to remove.
        assertFalse(cart.removeUnavailableItems(CategoryFood(foods = fresh)))
    }

    @Test
    fun freeItemsFollowTheirOffers() {
        val freeOffer = offers.first { it.id == "1" }
        val validator = OfferValidator(cart)
        // Of the fetched offers, only offer "1" ends up among the free-item offers.
        cart.updateFreeItemOffers(validator, offers)
        assertEquals(listOf(freeOffer), cart.freeItemOffers)

        cart.setOffers(listOf(freeOffer))
        cart.addFood(food(103).choose(1))
        val lemonade = food(201)
        cart.addCartItem(CartItem(lemonade, lemonade.chosenParameter, 1).apply { isFreeItem = true; offerId = "1" })
        cart.addCartItem(CartItem(lemonade, lemonade.chosenParameter, 1).apply { isFreeItem = true; offerId = "1" })
        // Two free lemonades belong to offer "1", and one belongs to offer "9", which setOffers
        // did not include.
        cart.addCartItem(CartItem(lemonade, lemonade.chosenParameter, 1).apply { isFreeItem = true; offerId = "9" })
        // Leaves one lemonade for offer "1"; the repeated line and the unknown offer's line go.
        cart.removeInvalidFreeItems(validator)
        assertEquals("one free lemonade of a known offer is left", listOf(1031 to 1, 2011 to 1), counts())
        // Free lines are left out of the count by parameter.
        assertEquals(0, cart.getCountByParameter(2011))

        // Removing the Pepperoni leaves only the free line, which empties the cart and clears
        // allOffers as well.
        cart.removeItem(cart.cartItems[0])
        assertTrue("only free lines left empties the basket and its offers", cart.isCartEmpty && cart.allOffers.isEmpty())
    }
}
