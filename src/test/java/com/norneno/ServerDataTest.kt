/*
 * Robolectric tests that send requests through send() and check what reaches the app. The JSON of
 * the menu, special offers, about, delivery and settings routes must map into the DTOs, and a
 * server error must come back as the failure's message. NorneNoController.gson must also fall back
 * on values it cannot read. The last two tests use that shared Gson instance directly, the last
 * one from several threads at once.
 */
package com.norneno

import com.google.gson.JsonElement
import com.norneno.data.dto.ActivityField
import com.norneno.data.dto.delivery.TimePeriod
import com.norneno.data.dto.foods.SelectType
import com.norneno.data.dto.specialOffers.OfferDeliveryMethod
import com.norneno.domain.controller.NorneNoController
import com.norneno.domain.requests.AboutRequest
import com.norneno.domain.requests.BaseRequest
import com.norneno.domain.requests.DeliveryRequest
import com.norneno.domain.requests.MenuRequest
import com.norneno.domain.requests.SettingsRequest
import com.norneno.domain.requests.SpecialOffersRequest
import com.norneno.data.dto.settings.FBSettings
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.net.URL
import java.util.Calendar
import java.util.Date
import java.util.concurrent.Callable
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class ServerDataTest {

    @Test
    fun theServersJsonBecomesTheDtos() {
        val menu = send(MenuRequest()).getOrThrow()
        val margherita = menu.foods.first { it.id == 101 }
        // The portrait URL must serve exactly the bytes of the matching file in stubs/server/img,
        // compared byte for byte.
        assertArrayEquals("the stand-in serves the pictures it names", File("stubs/server/img/margherita-p.png").readBytes(), URL(margherita.image!!.portrait).readBytes())
        assertEquals(true, margherita.bonuses?.accrual)
        assertTrue(margherita.cartSettings!!.freeDelivery)
        val extras = margherita.parameters!![0].categoryModifiers!![0]
        assertEquals(SelectType.ALL_UNLIMITED, extras.selectType)
        assertEquals(listOf("Cheese", "Olives"), extras.modifiers!!.map { it.name })
        // Food 102 has an empty images array, which must map to a null image.
        assertNull("an empty images array is no image", menu.foods.first { it.id == 102 }.image)
        assertTrue("a category without the key is published", menu.categories.first { it.id == 6 }.published)
        assertFalse(menu.categories.first { it.id == 5 }.published)

        val promo = send(SpecialOffersRequest()).getOrThrow().specialOffers.first { it.id == "2" }
        // The expiration becomes a Date, whose year is read in the default time zone.
        assertEquals(2099, Calendar.getInstance().apply { time = promo.dateExpiration!! }.get(Calendar.YEAR))
        assertEquals(OfferDeliveryMethod.DELIVERY, promo.deliveryMethod)
        assertEquals("10:00 - 22:00", promo.timePeriod?.glued)

        val about = send(AboutRequest()).getOrThrow()
        assertEquals("https://vk.example/pizza", about.about.socialNetwork?.socialNetworks?.get("vk_page_link"))
        assertTrue(about.workTime!!.days!![6].isDayOff())

        val delivery = send(DeliveryRequest()).getOrThrow()
        // Period bounds come as milliseconds: 18 hours is 18 × 3,600,000 = 64,800,000.
        assertEquals(18 * 3_600_000L, delivery.delivery.extraTimeDeliveryPeriods[0].begin)
        val workTime = delivery.pickupAddresses!![0].workTime!!
        assertEquals(2, workTime.days[4].periods.size)
        assertTrue(workTime.daysGlued[6].isDayOff())
        // Built directly, without the server: a period spanning the whole day, with no spaces
        // around its dash, still counts as open.
        assertFalse("all day, its dash without spaces", TimePeriod("00:00-23:59").isDayOff())

        val settings = send(SettingsRequest()).getOrThrow()
        assertEquals(FBSettings("fb-1", "pizza"), settings.analytics?.facebook)
        assertEquals(ActivityField.FOOD_AND_DRINK, settings.theme?.fieldOfActivity)
        assertEquals(150.0, settings.bonuses?.ruleSettings?.accrual?.referral?.inviter)
    }

    @Test
    fun aServerErrorReachesTheErrorCallbackWithItsDescription() {
        // An anonymous request to a route the backend does not know; send yields a failed Result
        // whose exception carries the server's text.
        val error = send(object : BaseRequest<JsonElement>("GET", "nothing", JsonElement::class.java) {}).exceptionOrNull()
        assertEquals("Unknown request: GET nothing", error?.message)
    }

    @Test
    fun serverFormatsWithoutAValueFallBack() {
        val gson = NorneNoController.gson
        // An empty array where an object is expected reads as null.
        assertNull(gson.fromJson("[]", FBSettings::class.java))
        val before = System.currentTimeMillis()
        // An unreadable date reads as a time no earlier than before, as the current time would be.
        assertTrue(gson.fromJson("\"not a date\"", Date::class.java).time >= before)
        // Reading and then writing back must give the same yyyy-MM-dd HH:mm:ss text.
        assertEquals("\"2024-02-03 04:05:06\"", gson.toJson(gson.fromJson("\"2024-02-03 04:05:06\"", Date::class.java)))
    }

    @Test
    fun datesReadOnSeveralThreadsAtOnceStayRight() {
        val gson = NorneNoController.gson
        val text = "\"2024-02-03 04:05:06\""
        val expected = gson.fromJson(text, Date::class.java)
        val pool = Executors.newFixedThreadPool(8)
        // 800 reads on 8 threads share the one Gson; a read disturbed by another would give a
        // different Date and fail the check.
        val reads = (1..800).map { pool.submit(Callable { gson.fromJson(text, Date::class.java) }) }
        assertTrue(reads.all { it.get() == expected })
        pool.shutdown()
    }
}
