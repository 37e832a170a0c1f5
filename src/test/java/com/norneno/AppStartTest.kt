package com.norneno

import android.content.Context
import app.core.data.storage.AppConfig
import app.core.data.storage.AppState
import com.norneno.data.dto.locations.City
import com.norneno.data.dto.locations.Country
import com.norneno.data.dto.locations.District
import com.norneno.domain.App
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
        assertTrue(app.changeVersionManager.javaClass.name.endsWith("DomainCore"))
        assertEquals(1, AppState.getVersionCode())
        assertEquals(19, AppState.getDataVersion())
    }

    @Test
    fun aStoredUserGetsTheStatisticsCallOnLaunch() {
        val backend = backend()
        App.instance.getSharedPreferences("app_config", Context.MODE_PRIVATE).edit().putInt("user_id", 42).commit()
        App.instance.onCreate()
        waitUntil { backend.statisticsOf(42) != null }
        assertEquals(1, backend.statisticsOf(42)!!.get("version_code").asInt)
    }

    @Test
    fun comingToTheForegroundRefreshesTheSavedLocation() {
        backend()
        AppConfig.saveCountry(Country("ru", "Old name", null))
        AppConfig.saveCity(City(2, "Zheleznogorsk", null))
        AppConfig.saveDistrict(District(99, "Gone"))
        Robolectric.buildActivity(LocationActivity::class.java).setup()
        waitUntil { AppConfig.savedCountry?.name == "Russia" }
        assertEquals("Zheleznogorsk", AppConfig.savedCity?.name)
        assertNull(AppConfig.savedDistrict)
    }

    @Test
    fun aNewDataVersionDropsTheSavedChoice() {
        AppConfig.saveCountry(Country("ru", "Russia", null))
        AppState.setDataVersion(18)
        App.instance.onCreate()
        assertNull(AppConfig.savedCountry)
        assertEquals(19, AppState.getDataVersion())
    }
}
