/*
 * Tests the location choice flow. LocationActivity shows country, city and district rows, and a
 * tap starts LocationListActivity for a result. The tests build that list, tap a row by its text
 * and feed the result back by hand. A chain of pick calls relies on the location screen starting
 * the next list after each answer, until the saved choice leads on to MainActivity. The screen's
 * basket and the list's search view are driven directly to cover the confirmation before clearing
 * and the empty search result.
 */
package com.norneno

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.core.data.storage.AppConfig
import com.NorneNo.KurskMakPizza.R
import com.norneno.data.dto.foods.Food
import com.norneno.data.dto.foods.FoodParameter
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.presentation.base.view.SearchView
import com.norneno.presentation.base.view.titlelist.TitleListView
import com.norneno.presentation.feature.locations.activity.LocationActivity
import com.norneno.presentation.feature.locations.activity.LocationListActivity
import com.norneno.presentation.feature.locations.view.LocationView
import com.norneno.presentation.feature.main.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LocationChoiceTest {

    private fun launch(): LocationActivity {
        // backend() is called before the activity is built, ahead of its first request.
        backend()
        val activity = Robolectric.buildActivity(LocationActivity::class.java).setup().get()
        // The screen is ready once its title list has built row views.
        waitUntil { titleList(activity).views.isNotEmpty() }
        return activity
    }

    private fun titleList(activity: Activity) = activity.findViewById<TitleListView>(R.id.location_list)

    private fun clickRow(activity: Activity, name: TextDataModelName) {
        // Picks the row by model name, not by position, and taps its input view.
        titleList(activity).views.entries.first { it.key.modelName == name }.value.inputView.performClick()
    }

    private fun rows(list: LocationListActivity): List<TextView> {
        val recycler = list.findViewById<RecyclerView>(R.id.activity_location_recycler)
        // The recycler attaches children only once measured and laid out. A fixed 1000 by 2000
        // area gives the rows room before childCount is read.
        recycler.measure(0, 0)
        recycler.layout(0, 0, 1000, 2000)
        return (0 until recycler.childCount).map { recycler.getChildAt(it) as TextView }
    }

    /** Opens the list the location screen asked for, taps the named row and hands the result back. */
    private fun pick(activity: LocationActivity, name: String) {
        // Each call consumes the next intent started for a result, so pick calls must follow the
        // order in which the screen asks.
        val started = shadowOf(activity).nextStartedActivityForResult
        val list = Robolectric.buildActivity(LocationListActivity::class.java, started.intent).setup().get()
        rows(list).first { it.text == name }.performClick()
        // Feeds the list's result back along the same intent, which lets the location screen move
        // to the next level.
        shadowOf(activity).receiveResult(started.intent, shadowOf(list).resultCode, shadowOf(list).resultIntent)
    }

    @Test
    fun choosingCountryCityAndDistrictSavesThem() {
        val activity = launch()
        clickRow(activity, TextDataModelName.COUNTRY)
        // After the country, the city and then the district lists follow without another row tap.
        pick(activity, "Russia")
        pick(activity, "Kursk")
        pick(activity, "Seimsky")
        assertEquals("ru", AppConfig.savedCountry?.zone)
        assertEquals(1, AppConfig.savedCity?.id)
        assertEquals(12, AppConfig.savedDistrict?.id)
        assertTrue(activity.isFinishing)
        // Once all three levels are saved, the screen finishes and starts MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun aCityWithOneDistrictTakesItWithoutAList() {
        val activity = launch()
        clickRow(activity, TextDataModelName.COUNTRY)
        pick(activity, "Russia")
        pick(activity, "Zheleznogorsk")
        // A city with one district saves it after the city pick, without a third list.
        assertEquals(21, AppConfig.savedDistrict?.id)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun changingTheCountryWithAFullBasketEmptiesItWhenConfirmed() {
        val activity = launch()
        val basket = activity.findViewById<LocationView>(R.id.location_view).basket
        // One food line with parameter 7 and a count of 1 makes the basket non-empty.
        basket.addFood(Food(id = 1, name = "Pizza", parameters = listOf(FoodParameter().apply { parameterId = 7 })).apply { parameterCount = 1 })
        clickRow(activity, TextDataModelName.COUNTRY)
        // With a full basket, the country tap asks for confirmation before starting any list.
        assertTrue(shadowOf(activity).nextStartedActivityForResult == null)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The positive button empties the basket, and only then is the country list started.
        waitUntil { basket.isCartEmpty }
        assertTrue(shadowOf(activity).nextStartedActivityForResult != null)
    }

    @Test
    fun aSearchThatMatchesNothingShowsTheEmptyState() {
        val activity = launch()
        clickRow(activity, TextDataModelName.COUNTRY)
        val list = Robolectric.buildActivity(LocationListActivity::class.java, shadowOf(activity).nextStartedActivityForResult.intent).setup().get()
        list.findViewById<SearchView>(R.id.activity_location_search).apply {
            setExpanded(true)
            // The search only filters once expanded, and a query of kaz leaves just one country.
            query = "kaz"
        }
        assertEquals(listOf("Kazakhstan"), rows(list).map { it.text.toString() })
        list.findViewById<SearchView>(R.id.activity_location_search).query = "zzz"
        // A query that matches nothing shows one row holding the empty-list string.
        assertEquals(listOf(activity.getString(R.string.location_list_empty)), rows(list).map { it.text.toString() })
    }
}
