package com.norneno

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.data.storage.AppConfig
import app.core.data.storage.AuthSettings
import com.NorneNo.KurskMakPizza.R
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.domain.App
import com.norneno.domain.requests.LocationsRequest
import com.norneno.presentation.base.view.titlelist.TitleListView
import com.norneno.presentation.feature.locations.activity.LocationActivity
import com.norneno.presentation.feature.main.activity.MainActivity
import com.norneno.presentation.feature.main.view.MainViewImpl
import com.norneno.presentation.feature.modifiers.activity.ModifiersActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The README's start example (not part of the test run): Robolectric creates the app and opens its
 * launcher activity against the backend stand-in. The location screen's texts are printed and saved
 * as target/location-screen.png; then, with the stand-in's first location stored, the launcher goes
 * on to the main screen, whose drawer is opened, printed and saved as target/main-screen.png. Logged
 * in as a new client, it then opens each section of the main screen in turn, printed and saved as
 * target/section-<name>.png; in the menu it first opens Margherita's food options, saved as
 * target/options-screen.png, and puts the dish with a sauce in the basket.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartExample {

    @Test
    fun start() {
        backend()
        val location = Robolectric.buildActivity(LocationActivity::class.java).setup().get()
        waitUntil { location.findViewById<TitleListView>(R.id.location_list).views.isNotEmpty() }
        show(location, "location-screen")

        val country = send(LocationsRequest(App.instance, true)).getOrThrow().countries!!.first()
        val city = country.cityList!!.first()
        AppConfig.saveCountry(country)
        AppConfig.saveCity(city)
        AppConfig.saveDistrict(city.districts!!.first())
        AuthSettings.setToken(backend().addClient("+79000000001", "Anna"))
        val launcher = Robolectric.buildActivity(LocationActivity::class.java).setup().get()
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(launcher).nextStartedActivity).setup().get()
        val drawer = main.findViewById<RecyclerView>(R.id.recycler_view_left_drawer)
        waitUntil { drawer.adapter!!.itemCount > 1 }
        main.findViewById<MainViewImpl>(R.id.main_view).openDrawer()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        show(main, "main-screen")

        for (type in listOf(MenuTypeItem.MENU, MenuTypeItem.SALE, MenuTypeItem.BASKET, MenuTypeItem.ORDER_HISTORY,
                MenuTypeItem.NOTIFICATION, MenuTypeItem.PROFILE, MenuTypeItem.FEEDBACK, MenuTypeItem.ABOUT)) {
            main.open(type)
            settle(main)
            if (type == MenuTypeItem.MENU) orderMargherita(main)
            show(main, "section-" + type.name.lowercase())
        }
    }

    /**
     * Opens the menu's recommended dishes and Margherita's food options, saved as
     * target/options-screen.png; with its sauce chosen, the dish goes into the basket.
     */
    private fun orderMargherita(main: MainActivity) {
        val menu = main.findViewById<RecyclerView>(R.id.menu_recycler_view)
        fun row(text: String) = layout(main).let { (0 until menu.childCount).map(menu::getChildAt).first { texts(it).firstOrNull() == text } }
        row("Recommended").findViewById<View>(R.id.category_group).performClick()
        row("Margherita").findViewWithTag<View>("modifier_view").performClick()
        val options = Robolectric.buildActivity(ModifiersActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val groups = options.findViewById<RecyclerView>(R.id.modifiers_list)
        settle(options)
        show(options, "options-screen")
        groups.getChildAt(2).findViewById<RecyclerView>(R.id.item_modifier_list).getChildAt(1).performClick()
        options.findViewById<View>(R.id.custom_menu_basket_button).performClick()
        settle(main)
    }

    /**
     * Lets the screen load from the stand-in on background threads, laid out and pre-drawn on the
     * 1080 x 1920 screen as its window would be (the pictures load at the size they are laid out in).
     */
    private fun settle(activity: Activity) = repeat(20) {
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        layout(activity)
        activity.window.decorView.viewTreeObserver.dispatchOnPreDraw()
    }

    /** Prints the texts on the screen and saves its picture as target/<name>.png. */
    private fun show(activity: Activity, name: String) {
        val root = activity.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        println("== $name")
        texts(root).forEach { println(it) }
        val screenshot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(screenshot))
        File("target/$name.png").outputStream().use { screenshot.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
