/*
 * Robolectric tests of application start-up. They cover the app's wiring and stored version
 * numbers, statistics sent for a logged-in client, and the saved country, city and district being
 * refreshed from the test backend when the location activity starts. They also check that a change
 * of data version drops the saved country.
 */
package com.norneno

import app.core.data.storage.AppConfig
import app.core.data.storage.AppState
import app.core.data.storage.AuthSettings
import com.norneno.data.dto.locations.City
import com.norneno.data.dto.locations.Country
import com.norneno.data.dto.locations.District
import com.norneno.domain.App
import com.norneno.domain.requests.ClientRequest
import com.norneno.presentation.feature.locations.activity.LocationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun startWiresTheAppAndStoresItsVersion() {
        val app = App.instance
        // Checks the implementation only by how its class name ends.
        assertTrue(app.changeVersionManager.javaClass.name.endsWith("DomainCore"))
        assertEquals(1, AppState.getVersionCode())
        assertEquals(19, AppState.getDataVersion())
    }

    @Test
    fun aStartWithALoggedInClientSendsItsStatistics() {
        val backend = backend()
        // The token of a client added to the backend makes the app start logged in.
        AuthSettings.setToken(backend.addClient("+70000002101", "Oleg"))
        launchMain()
        val id = send(ClientRequest()).getOrThrow().userId!!.toInt()
        // Waits until the saved user id equals the id the server reports for this client.
        waitUntil { AppConfig.getUserId() == id }
        // Start-up is run again by hand, now with that user id saved.
        App.instance.onCreate()
        waitUntil { backend.statisticsOf(id) != null }
        // The version code sent is the same 1 that the first test checks.
        assertEquals(1, backend.statisticsOf(id)!!.get("version_code").asInt)
    }

    @Test
    fun comingToTheForegroundRefreshesTheSavedLocation() {
        backend()
        AppConfig.saveCountry(Country("ru", "Old name", null))
        AppConfig.saveCity(City(2, "Zheleznogorsk", null))
        // After the refresh the country and city names are replaced and this district is dropped.
        AppConfig.saveDistrict(District(99, "Gone"))
        Robolectric.buildActivity(LocationActivity::class.java).setup()
        waitUntil { AppConfig.savedCountry?.name == "Russia" }
        assertEquals("Zheleznogorsk", AppConfig.savedCity?.name)
        assertNull(AppConfig.savedDistrict)
    }

    @Test
    fun aNewDataVersionDropsTheSavedChoice() {
        AppConfig.saveCountry(Country("ru", "Russia", null))
        // A stored version below 19 makes onCreate clear the saved country and store 19.
        AppState.setDataVersion(18)
        App.instance.onCreate()
        assertNull(AppConfig.savedCountry)
        assertEquals(19, AppState.getDataVersion())
    }
}
