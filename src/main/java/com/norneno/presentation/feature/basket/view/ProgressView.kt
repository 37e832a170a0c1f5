/*
 * A clickable button that swaps its done icon for a spinner while loading. At construction it
 * inflates custom_progress, tints the icon and spinner with the theme's button text color, and
 * gives the background rounded state colors. showLoading and hideLoading toggle the visible child
 * and a flag, and clicks reach doneClicked only while not loading.
 */
package com.norneno.presentation.feature.basket.view

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.annotation.AttrRes
import app.core.ViewIds
import app.core.utils.ResourceUtils
import app.core.utils.dpToPx
import app.core.utils.hide
import app.core.utils.show
import app.core.utils.themeColor
import com.NorneNo.KurskMakPizza.R
import com.norneno.presentation.base.view.LoadingView
import com.norneno.presentation.base.view.base.BaseImageView
import com.norneno.presentation.utils.DrawableFactory

/**
 * Кнопка с индикатором загрузки
 */
class ProgressView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        @AttrRes defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), LoadingView {

    /**
     * Called on click, but ignored while the loading flag is set.
     */
    var doneClicked: (() -> Unit)? = null
    private var loading: Boolean = false

    init {
        inflate(context, R.layout.custom_progress, this)
        setOnClickListener {
            if (loading) return@setOnClickListener
            doneClicked?.invoke()
        }
        findViewById<BaseImageView>(ViewIds.progressDone).setImageColor(
            context.themeColor(R.attr.colorButtonText))
        findViewById<ProgressBar>(ViewIds.progressBar).indeterminateDrawable?.setColorFilter(
            context.themeColor(R.attr.colorButtonText), PorterDuff.Mode.MULTIPLY)
        // Layout preview uses a fixed 12dp radius. At runtime the radius comes from the
        // main_radius dimension.
        val radius =
            if (isInEditMode) context.dpToPx(12).toFloat() else ResourceUtils.getDimensionPx(R.dimen.main_radius)
        findViewById<FrameLayout>(ViewIds.progressBackground).background =
            DrawableFactory.stateBackgroundColors(
                context.themeColor(), context.themeColor(R.attr.colorBackgroundSelected), radius
            )
        // Starts in the idle state, with the icon shown, the spinner hidden and clicks enabled.
        hideLoading()
    }

    /**
     * Sets the flag first, so clicks are ignored as soon as the spinner appears.
     */
    override fun showLoading() {
        loading = true
        findViewById<BaseImageView>(ViewIds.progressDone).hide()
        findViewById<ProgressBar>(ViewIds.progressBar).show()
    }

    override fun hideLoading() {
        loading = false
        findViewById<BaseImageView>(ViewIds.progressDone).show()
        findViewById<ProgressBar>(ViewIds.progressBar).hide()
    }
}
