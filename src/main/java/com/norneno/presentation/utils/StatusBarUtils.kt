package com.norneno.presentation.utils

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager

object StatusBarUtils {

    fun makeStatusBarTransparent(activity: Activity) {
        // statusBarColor exists only from API 21. It needs FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS to be
        // applied, and no translucent flag, whose scrim would cover it; the layout flags let the
        // content draw under the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            activity.window.statusBarColor = Color.TRANSPARENT
        }
        else {
            // Older versions get only the translucent flag, letting content draw under the bar.
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }
}
