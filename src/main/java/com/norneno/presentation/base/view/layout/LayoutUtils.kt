package com.norneno.presentation.base.view.layout

import android.view.View
import android.view.ViewGroup
import app.core.utils.dimenPx
import com.NorneNo.KurskMakPizza.R

object LayoutUtils {

    /** Keeps a form no wider than form_max_width, so it does not stretch across a wide screen. */
    fun updateLayout(container: View) {
        val maxWidth = container.context.dimenPx(R.dimen.form_max_width)
        val params = container.layoutParams ?: return
        params.width = if (container.resources.displayMetrics.widthPixels > maxWidth) maxWidth else ViewGroup.LayoutParams.MATCH_PARENT
        container.layoutParams = params
    }
}
