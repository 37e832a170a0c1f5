/*
 * A full-frame loading overlay that implements LoadingView by passing show and hide to ViewUtils,
 * and stays clickable so touches do not pass through.
 */
package com.norneno.presentation.base.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.annotation.AttrRes
import app.core.utils.ViewUtils

class ProgressView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        @AttrRes defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), LoadingView {
    override fun showLoading() {
        ViewUtils.show(this)
    }

    override fun hideLoading() {
        ViewUtils.hide(this)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Block interaction with views behind progress view.
        isClickable = true
    }
}
