package app.core.ui.feature.menu.layout.screen

import com.norneno.domain.App

/** The screen's size, which the food cards' pictures and parameter rows are sized by. */
object ScreenScale {
    /** The screen's width in pixels. */
    fun getScreenWidth(): Int = App.instance.resources.displayMetrics.widthPixels
}
