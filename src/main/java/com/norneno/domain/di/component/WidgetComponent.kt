/*
 * Injects each TimeOrderAppWidget with the app's shared request controller.
 */
package com.norneno.domain.di.component

import com.norneno.presentation.feature.widget.TimeOrderAppWidget

interface WidgetComponent {
    fun inject(widget: TimeOrderAppWidget)
}
