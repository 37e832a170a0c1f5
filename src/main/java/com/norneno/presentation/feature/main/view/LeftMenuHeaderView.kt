/*
 * Shows or hides the navigation drawer's logo based on the current theme settings. The logo
 * changes only when updateLogotype is called, because nothing in this view reacts to theme changes
 * by itself.
 */
package com.norneno.presentation.feature.main.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.annotation.AttrRes
import app.core.data.storage.AppState
import app.core.utils.bindView
import app.core.utils.hide
import app.core.utils.show
import com.NorneNo.KurskMakPizza.R
import com.norneno.presentation.base.view.WebImageView
import kotlin.jvm.JvmOverloads

class LeftMenuHeaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, @AttrRes defStyle: Int = 0)
  : RelativeLayout(context, attrs, defStyle) {

  private val imageLogotype by bindView<WebImageView>(R.id.left_drawer_image_logotype)

  fun updateLogotype() {
    val logoHeader = AppState.themeSettings()?.logoImage

    // The image is hidden when theme settings are missing, when the logo is missing, or when it is
    // an empty string.
    if (logoHeader.isNullOrEmpty()) {
      imageLogotype.hide()
    } else {
      imageLogotype.show()
      imageLogotype.loadImage(logoHeader, false, scaleType = ImageView.ScaleType.CENTER_CROP)
    }
  }
}
