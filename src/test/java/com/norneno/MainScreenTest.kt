/*
 * Robolectric tests that drive the main activity: the drawer's district header and section rows,
 * switching sections, the login detour before the profile, the call confirmation, returning to
 * location choice, the load-failure state with pull-to-refresh, the notification and sales lists,
 * and the launcher shortcuts. Each test builds its activity through shared helpers such as
 * launchMain, openSection and waitUntil. It then advances the main looper so that queued UI work
 * runs before it asserts. Some tests change state that outlives one activity, such as the auth
 * token, the saved district or the backend's availability. Only backend availability is reset in a
 * finally block.
 */
package com.norneno

import android.app.Activity
import android.content.Intent
import android.content.pm.ShortcutManager
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.core.data.storage.AppConfig
import app.core.data.storage.AuthSettings
import com.NorneNo.KurskMakPizza.R
import com.norneno.data.dto.foods.Food
import com.norneno.data.dto.foods.FoodParameter
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.dto.locations.District
import com.norneno.domain.App
import com.norneno.presentation.feature.about.fragment.AboutFragment
import com.norneno.presentation.feature.auth.activity.LoginActivity
import com.norneno.presentation.feature.locations.activity.LocationActivity
import com.norneno.presentation.feature.main.activity.MainActivity
import com.norneno.presentation.feature.main.view.LeftMenuItemView
import com.norneno.presentation.feature.main.view.MainViewImpl
import com.norneno.presentation.feature.menu.fragment.MenuFragment
import com.norneno.presentation.feature.notification.view.NotificationItemView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

/**
 * The Robolectric runner lets activities, fragments and views be created and clicked on the JVM
 * without a device.
 */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    /**
     * The root view of the main screen exposes the drawer state (isFullyOpen) and the section
     * currently shown (getCurrentType).
     */
    private fun mainView(activity: Activity) = activity.findViewById<MainViewImpl>(R.id.main_view)

    /**
     * Gathers every text in the current section's list, row by row, in on-screen order.
     */
    private fun listTexts(activity: MainActivity): List<String> {
        // Layout has to run first so the RecyclerView attaches and binds its children. Without it,
        // childCount can be zero.
        layout(activity)
        // The double bang makes the test fail right here if no section fragment is showing.
        val list = section(activity)!!.requireView().findViewById<RecyclerView>(R.id.section_list)
        // Only attached children are read, so rows scrolled out of the viewport are not included.
        return (0 until list.childCount).flatMap { texts(list.getChildAt(it)) }
    }

    @Test
    fun theCrashRestartLandsOnTheMainScreenWhoseDrawerOpensEachSection() {
        // The main screen is launched from the intent that LocationActivity.start records, rather
        // than from a hand-built intent.
        LocationActivity.start(App.instance)
        val main = launchMain(shadowOf(App.instance).nextStartedActivity)
        // The first drawer row is the district header and shows the saved district's name. The
        // remaining rows are the sections, in a fixed order.
        assertEquals("Seimsky", drawerRows(main)[0].findViewById<TextView>(R.id.left_drawer_district).text.toString())
        assertEquals(listOf("Menu", "Sales", "Basket", "Order history", "Notifications", "Profile", "Feedback", "About us",
            "Change location", "Call us"), drawerRows(main).drop(1).map(::rowTitle))
        // With no redirect given, the menu is the section that opens first.
        assertTrue(section(main) is MenuFragment)

        // The navigation button is found as the first ImageButton among the toolbar's children.
        // Clicking it opens the drawer.
        val toolbar = main.findViewById<Toolbar>(R.id.main_activity_toolbar)
        (0 until toolbar.childCount).map(toolbar::getChildAt).first { it is ImageButton }.performClick()
        // Idling 500 ms gives the drawer time to finish opening, so isFullyOpen can become true.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertTrue(mainView(main).isFullyOpen)

        // Choosing a row both swaps the section fragment and closes the drawer, as the next two
        // asserts show.
        openSection(main, "About us")
        assertTrue(section(main) is AboutFragment)
        assertFalse(mainView(main).isFullyOpen)

        // One food with a single parameter costing 390 and parameterCount 1 goes straight into the
        // cart manager, bypassing the menu UI.
        App.instance.appComponent.cartManager().addFood(
            Food(id = 1, name = "Pizza", parameters = listOf(FoodParameter().apply { parameterId = 7; cost = 390.0 })).apply { parameterCount = 1 })
        // The idle lets the cart change reach the drawer's Basket row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // The Basket row's count label shows 390, which is the cart's total cost and not a count
        // of one item.
        assertEquals("390", drawerRow(main, "Basket").findViewById<TextView>(R.id.left_menu_item_count).text.toString())
    }

    @Test
    fun theProfileRowLogsInFirstThenOpensTheProfileWithTheClientsName() {
        val main = launchMain()
        // The test starts with no token, so choosing Profile must start the login screen for a
        // result instead of opening the profile.
        openSection(main, "Profile")
        val login = shadowOf(main).nextStartedActivityForResult
        assertEquals(LoginActivity::class.java.name, login.intent.component!!.className)
        // The result from the login screen is matched by request code 4.
        assertEquals(4, login.requestCode)

        // The token for a new backend client named Anna is stored before the OK result arrives, so
        // the screen reloads as that client.
        AuthSettings.setToken(backend().addClient("+70000000001", "Anna"))
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, null)
        shadowOf(Looper.getMainLooper()).idle()
        // After the login result, the profile section is current without a second tap.
        assertEquals(MenuTypeItem.PROFILE, mainView(main).getCurrentType())
        // The client's name arrives after a load, so the test waits until the drawer's profile row
        // carries it.
        waitUntil { drawerRows(main).any { it is LeftMenuItemView && rowTitle(it) == "Anna" } }
    }

    @Test
    fun thePhoneRowAsksThenDialsTheDistrict() {
        val main = launchMain()
        // Call us shows a confirmation dialog first. Only its positive button starts the dial.
        openSection(main, "Call us")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dial = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, dial.action)
        // The dial intent is ACTION_VIEW with a tel: URI holding the district's phone number as
        // written.
        assertEquals("tel:+7 (4712) 00-00-02", dial.data.toString())
    }

    @Test
    fun theLocationRowOpensTheLocationChoiceAgain() {
        val main = launchMain()
        openSection(main, "Change location")
        // The intent that the row started is used to build the location activity. That activity
        // must stay open and show its location view.
        val location = Robolectric.buildActivity(LocationActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertFalse(location.isFinishing)
        assertTrue(location.findViewById<View>(R.id.location_view).isShown)
    }

    @Test
    fun aLoadFailureShowsTheErrorStateAndPullToRefreshReloads() {
        val backend = backend()
        // A district is saved first because this test builds MainActivity directly instead of
        // going through launchMain.
        AppConfig.saveDistrict(District(12, "Seimsky", null))
        // With the backend down, the first load fails and the error view should appear.
        backend.setAvailable(false)
        try {
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val error = main.findViewById<View>(R.id.error_loading)
            // The failure shows up after an asynchronous load, hence the wait.
            waitUntil { error.isShown }
            backend.setAvailable(true)
            val refresh = main.findViewById<SwipeRefreshLayout>(R.id.main_swipe_refresh)
            // Pull-to-refresh stays enabled while the error is shown, so the user can retry.
            assertTrue(refresh.isEnabled)
            // SwipeRefreshLayout keeps its listener in the private mListener field, so the test
            // reads it through reflection and calls onRefresh as a pull gesture would.
            ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(refresh, "mListener").onRefresh()
            // More than one drawer row means the section rows came back below the district header.
            waitUntil { drawerRows(main).size > 1 }
            assertFalse(error.isShown)
            assertTrue(main.findViewById<View>(R.id.main_fragment_container).isShown)
        } finally {
            // This runs even if an assertion throws, so the backend is left available after this
            // test.
            backend.setAvailable(true)
        }
    }

    @Test
    fun notificationsShowTheClientsOnesAndAnEmptyListItsEmptyState() {
        val main = launchMain()
        // A logged-out client sees the empty state of the notifications list.
        openSection(main, "Notifications")
        waitUntil { section(main)!!.requireView().findViewById<View>(R.id.section_empty).isShown }

        // After a token is set for Boris, a new main activity is launched so it loads as that
        // client.
        AuthSettings.setToken(backend().addClient("+70000000002", "Boris"))
        val loggedIn = launchMain()
        openSection(loggedIn, "Notifications")
        // The list texts are read again after waiting, because the rows bind only once the load
        // finishes.
        waitUntil { listTexts(loggedIn).isNotEmpty() }
        assertTrue(listTexts(loggedIn).containsAll(listOf("Two pizzas for one", "Every Tuesday the second pizza is free.", "Our new winter menu is here.")))
        val list = section(loggedIn)!!.requireView().findViewById<RecyclerView>(R.id.section_list)
        // The rows are NotificationItemView cards, as NotificationItemTest uses them.
        assertTrue(list.getChildAt(0) is NotificationItemView)
    }

    @Test
    fun salesShowTheOffersOnTheServer() {
        val main = launchMain()
        openSection(main, "Sales")
        // The expected offers are fetched with the same request the section uses. Offers without a
        // name are dropped by mapNotNull before the comparison.
        val offers = send(com.norneno.domain.requests.SpecialOffersRequest()).getOrThrow().specialOffers
        waitUntil { listTexts(main).isNotEmpty() }
        // containsAll only checks that the names appear. It does not check their order or any
        // extra texts.
        assertTrue(listTexts(main).containsAll(offers.mapNotNull { it.name }))
    }

    @Test
    fun shortcutsArePublishedAndTheyAndTheWidgetOpenTheirSection() {
        // At app start, three dynamic shortcuts are published: menu, sales and order history.
        val shortcuts = App.instance.getSystemService(ShortcutManager::class.java).dynamicShortcuts
        assertEquals(setOf("idMENU", "idSALE", "idORDER_HISTORY"), shortcuts.map { it.id }.toSet())
        // Launching with the order-history shortcut's own intent must land on that section.
        val history = launchMain(shortcuts.first { it.id == "idORDER_HISTORY" }.intent!!)
        assertEquals(MenuTypeItem.ORDER_HISTORY, mainView(history).getCurrentType())

        // An intent aimed at LocationActivity that carries EXTRA_REDIRECT_MENU_ITEM, as a widget
        // would send it, must still end on the named section after launchMain.
        val widget = Intent(App.instance, LocationActivity::class.java).putExtra(MainActivity.EXTRA_REDIRECT_MENU_ITEM, MenuTypeItem.NOTIFICATION)
        assertEquals(MenuTypeItem.NOTIFICATION, mainView(launchMain(widget)).getCurrentType())
    }
}
