/*
 * A progress bar whose indeterminate drawable is tinted with the primary theme color by
 * multiplying, once inflation has finished.
 */
package com.norneno.presentation.base.view

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.widget.ProgressBar
import com.norneno.presentation.utils.ThemeColorUtils

class PrimaryProgressBarView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : ProgressBar(context, attrs) {
    override fun onFinishInflate() {
        super.onFinishInflate()
        indeterminateDrawable?.setColorFilter(
                ThemeColorUtils.getPrimaryColor(context),
                PorterDuff.Mode.MULTIPLY
        )
    }
}
