package com.norneno.presentation.base.view

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.widget.ProgressBar
import app.core.utils.ContextUtils

class PrimaryProgressBarView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : ProgressBar(context, attrs) {
    /**
     * Tints the indeterminate spinner with the main color once the view is inflated.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        indeterminateDrawable?.setColorFilter(
                ContextUtils.getMainColor(context),
                PorterDuff.Mode.MULTIPLY
        )
    }
}
