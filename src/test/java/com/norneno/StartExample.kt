package com.norneno

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.NorneNo.KurskMakPizza.R
import com.norneno.presentation.base.view.titlelist.TitleListView
import com.norneno.presentation.feature.locations.activity.LocationActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start example (not part of the test run): Robolectric creates the app and opens its
 * launcher activity against the backend stand-in; the texts on screen are printed and a screenshot
 * is saved as target/location-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartExample {

    @Test
    fun start() {
        backend()
        val activity = Robolectric.buildActivity(LocationActivity::class.java).setup().get()
        waitUntil { activity.findViewById<TitleListView>(R.id.location_list).views.isNotEmpty() }
        val root = activity.window.decorView
        texts(root).forEach { println(it) }
        val screenshot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(screenshot))
        File("target/location-screen.png").outputStream().use { screenshot.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
