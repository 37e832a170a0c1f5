/*
 * Robolectric tests of the main screen's About section against a test backend. They check the
 * shown contacts, opening hours, links and information page, and that pull-to-refresh reloads
 * them. They also check that calls, links and routes wait for confirmation, that refusing location
 * permission leads to the settings offer, and that a failed load can be retried. Helpers find
 * views by their visible texts and read the newest AlertDialog. A dialog is confirmed by pressing
 * its positive button and running the main looper, and the activity this starts is then taken from
 * the shadow activity.
 */
package com.norneno

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.core.utils.viewsRecursive
import com.NorneNo.KurskMakPizza.R
import com.fondesa.kpermissions.request.runtime.RuntimePermissionHandler
import com.norneno.data.dto.about.About
import com.norneno.presentation.feature.about.view.AboutViewImpl
import com.norneno.presentation.feature.about.view.PhoneView
import com.norneno.presentation.feature.about.view.PickupAddressesView
import com.norneno.presentation.feature.about.view.SocialNetworkView
import com.norneno.presentation.feature.main.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class AboutTest {

    /**
     * The !! fails when section returns null, and requireView throws if that fragment has no view
     * yet.
     */
    private fun about(main: MainActivity): View = section(main)!!.requireView()

    /** Opens the about section and waits for the stand-in's answers to be shown. */
    private fun openAbout(): MainActivity {
        val main = launchMain()
        openSection(main, "About us")
        // Waiting for the hours heading means the loaded data is shown, not just that the section
        // has opened.
        waitUntil { texts(about(main)).contains("Opening hours") }
        return main
    }

    /**
     * Returns the first view of type T anywhere under the section's root whose texts include the
     * given text. first throws NoSuchElementException when there is none.
     */
    private inline fun <reified T : View> row(main: MainActivity, text: String): T =
        (about(main) as ViewGroup).viewsRecursive.filterIsInstance<T>().first { texts(it).contains(text) }

    /**
     * The cast fails if the latest dialog is not an AppCompat AlertDialog.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun dialogMessage() = dialog().findViewById<TextView>(android.R.id.message)!!.text.toString()

    /** Confirms the latest dialog and returns what it started. */
    private fun confirm(main: MainActivity): Intent? {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Running the main looper executes work the click posted, so any started activity gets
        // recorded.
        shadowOf(Looper.getMainLooper()).idle()
        // nextStartedActivity removes what it returns, so each started activity is seen only once.
        return shadowOf(main).nextStartedActivity
    }

    @Test
    fun theSectionShowsTheStandInsPhoneAddressesHoursLinksAndTextAndPullToRefreshReloadsThem() {
        val main = openAbout()
        val shown = listOf("+7 (4712) 00-00-02", "Pickup addresses", "Lenina 1", "Opening hours",
            "Monday", "10:00 - 23:00", "Tuesday", "10:00 - 23:00", "Wednesday", "10:00 - 23:00", "Thursday", "10:00 - 23:00",
            "Friday", "10:00 - 14:00, 15:00 - 23:00", "Saturday", "12:00 - 23:00", "Sunday", "Day off", "We are online")
        // Texts before the phone number are dropped, so the comparison starts at the first
        // expected item.
        val texts = texts(about(main)).dropWhile { it != shown[0] }
        assertEquals(shown, texts.take(shown.size))
        // Compared as a set, so only the social links and the title must follow, in any order.
        assertEquals(setOf("Instagram", "VK", "About us"), texts.drop(shown.size).toSet())
        // single also asserts that there is exactly one WebView. The page is the HTML last passed
        // to loadDataWithBaseURL.
        val page = shadowOf((about(main) as ViewGroup).viewsRecursive.filterIsInstance<WebView>().single()).lastLoadDataWithBaseURL.data
        // The information text must appear right after an inline style that sets the margin and
        // colours.
        assertTrue(page, page.contains("<style>body{margin:0; color: #212121; background-color: #FFFFFF;}</style><p>Wood-fired pizza since 2010.</p>"))

        val refresh = about(main).findViewById<SwipeRefreshLayout>(R.id.about_view_refresh)
        // Raising the flag and calling the private mListener, read by reflection, imitates a
        // swipe.
        refresh.isRefreshing = true
        ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(refresh, "mListener").onRefresh()
        // The section must clear the refresh flag once the reload ends.
        waitUntil { !refresh.isRefreshing }
        // A reload must show exactly the same texts as before.
        assertEquals(texts, texts(about(main)).dropWhile { it != shown[0] })
    }

    @Test
    fun anInformationTextWithoutAClosingBraceShowsNoNull() {
        val main = openAbout()
        (about(main) as AboutViewImpl).showAbout(About("<p>Open daily.</p>", null), null, null, null)
        val page = shadowOf((about(main) as ViewGroup).viewsRecursive.filterIsInstance<WebView>().single()).lastLoadDataWithBaseURL.data
        // With null in the About's second field and in the other arguments, the page must not
        // contain the text "null".
        assertFalse(page, page.contains("null"))
    }

    @Test
    fun thePhoneCallsAndALinkOpensOnlyAfterConfirmation() {
        val main = openAbout()
        // A tap alone starts nothing. Only confirmation starts the call, with a tel: URI of the
        // number as shown.
        row<PhoneView>(main, "+7 (4712) 00-00-02").performClick()
        assertNull(shadowOf(main).nextStartedActivity)
        assertEquals("tel:+7 (4712) 00-00-02", confirm(main)!!.data.toString())

        row<SocialNetworkView>(main, "Instagram").performClick()
        // The dialog message puts the link on its own line after the question.
        assertEquals("Open this link?\nhttps://instagram.example/pizza", dialogMessage())
        val link = confirm(main)!!
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals("https://instagram.example/pizza", link.data.toString())
    }

    @Test
    fun aPickupAddressOffersTheRouteToIt() {
        val main = openAbout()
        row<PickupAddressesView>(main, "Lenina 1").performClick()
        assertEquals("Show the route to this address?\nLenina 1", dialogMessage())
        val route = confirm(main)!!.data.toString()
        // Only the start of the geo: URI and the label at its end are checked.
        assertTrue(route, route.startsWith("geo:51.7") && route.endsWith("(On Lenina)"))
    }

    @Test
    fun aRefusedLocationPermissionOffersTheLocationSettings() {
        val main = openAbout()
        // The my-location button comes with the map, which needs Google Play services: send the request it sends.
        (main.supportFragmentManager.findFragmentByTag("KPermissionsFragment") as RuntimePermissionHandler)
            .handleRuntimePermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION))
        // Running the looper lets the permission library start the system request activity.
        shadowOf(Looper.getMainLooper()).idle()
        /** The system's permission screen answers the latest request with a refusal. */
        fun refuse(rationale: Boolean) {
            // The rationale flag is set before answering, because it decides which dialog follows
            // the refusal.
            shadowOf(main.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, rationale)
            val request = shadowOf(main).nextStartedActivity
            // Makes sure the result goes back to the permission request and not to some other
            // started activity.
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.action)
            val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
            // Answers the way the system screen does, with the requested names and a denied result
            // for each.
            shadowOf(main).receiveResult(request, Activity.RESULT_OK, Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, intArrayOf(PackageManager.PERMISSION_DENIED)))
            shadowOf(Looper.getMainLooper()).idle()
        }

        // A refusal with rationale shows the explanation. Confirming it asks again, and a second
        // refusal without rationale offers the location settings.
        refuse(rationale = true)
        assertEquals(main.getString(R.string.permission_access_location), dialogMessage())
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        refuse(rationale = false)
        assertEquals(main.getString(R.string.permission_access_location_settings), dialogMessage())
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, confirm(main)!!.action)
    }

    @Test
    fun aLoadFailureOffersToTryAgain() {
        // The backend goes down only after the main screen has launched, so only the section's
        // load fails.
        val backend = backend()
        val main = launchMain()
        backend.setAvailable(false)
        try {
            openSection(main, "About us")
            waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
            assertEquals(main.getString(R.string.about_error), dialogMessage())
            backend.setAvailable(true)
            // Confirming the error dialog retries the load, which succeeds now that the backend is
            // back.
            confirm(main)
            waitUntil { texts(about(main)).contains("Opening hours") }
        } finally {
            // Turned back on in finally, so the backend is available again even when an assertion
            // fails.
            backend.setAvailable(true)
        }
    }
}
