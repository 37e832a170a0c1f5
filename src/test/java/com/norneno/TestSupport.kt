package com.norneno

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import app.core.data.storage.AppConfig
import com.NorneNo.KurskMakPizza.R
import com.norneno.data.dto.locations.District
import com.norneno.domain.App
import com.norneno.domain.network.callback.RequestBuilder
import com.norneno.domain.requests.BaseRequest
import com.norneno.presentation.base.bottomDialog.BottomDialog
import com.norneno.presentation.base.view.wheelPicker.WheelPicker
import com.norneno.presentation.feature.locations.activity.LocationActivity
import com.norneno.presentation.feature.main.activity.MainActivity
import com.norneno.presentation.feature.main.view.LeftMenuItemView
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import server.BackendStandIn
import java.net.URL
import java.time.Duration

/** Starts the backend stand-in on the port of the app's server setting. */
fun backend(): BackendStandIn = BackendStandIn.start(URL(AppConfig.getBaseUrl()).port)

/** Runs the main looper until condition holds, while background work goes on. */
fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        shadowOf(Looper.getMainLooper()).idle()
        if (System.currentTimeMillis() > end) fail("timed out")
        Thread.sleep(10)
    }
}

/** Sends a request through the app's controller and returns its answer or its error. */
fun <T> send(request: BaseRequest<T>): Result<T> {
    backend()
    var result: Result<T>? = null
    val builder = RequestBuilder<T>()
    builder.setSuccessCallback { result = Result.success(it) }
    builder.setErrorCallback { result = Result.failure(it) }
    App.instance.appComponent.requestController().execute(request, builder)
    waitUntil { result != null }
    return result!!
}

/** With a location stored, the launcher started by this intent goes on to the main screen. */
fun launchMain(intent: Intent = Intent(App.instance, LocationActivity::class.java)): MainActivity {
    backend()
    AppConfig.saveDistrict(District(12, "Seimsky", "+7 (4712) 00-00-02"))
    val location = Robolectric.buildActivity(LocationActivity::class.java, intent).setup().get()
    assertTrue(location.isFinishing)
    val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(location).nextStartedActivity).setup().get()
    waitUntil { drawerRows(main).size > 1 }
    return main
}

/** Measures and lays out the activity's views on a 1080 x 1920 screen, so lists make their rows. */
fun layout(activity: Activity) = activity.window.decorView.run {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 1920)
}

fun drawerRows(activity: Activity): List<View> {
    layout(activity)
    val list = activity.findViewById<RecyclerView>(R.id.recycler_view_left_drawer)
    return (0 until list.childCount).map { list.getChildAt(it) }
}

fun rowTitle(row: View) = row.findViewById<TextView>(R.id.left_menu_item_title).text.toString()

fun drawerRow(activity: Activity, title: String) = drawerRows(activity).filterIsInstance<LeftMenuItemView>().first { rowTitle(it) == title }

/** Taps a row of the left menu and lets the drawer close and the section's fragment come in. */
fun openSection(activity: MainActivity, title: String) {
    drawerRow(activity, title).performClick()
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
}

fun section(activity: MainActivity) = activity.supportFragmentManager.findFragmentById(R.id.main_fragment_container)

/** The texts shown in a view and its children. */
fun texts(view: View): List<String> = when (view) {
    is TextView -> if (view.isShown) listOf(view.text.toString()) else emptyList()
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/** The bottom sheet last opened through the fragment manager. */
fun sheet(manager: FragmentManager): View {
    shadowOf(Looper.getMainLooper()).idle()
    return (manager.findFragmentByTag("BottomDialog") as BottomDialog).requireView()
}

/** Turns the open picker to the item at position and confirms it. */
fun pick(manager: FragmentManager, position: Int) {
    val sheet = sheet(manager)
    sheet.findViewById<WheelPicker>(R.id.bottomPickerPicker).setSelectedItemPosition(position, false)
    sheet.findViewById<View>(R.id.bottomPickerDone).performClick()
}
