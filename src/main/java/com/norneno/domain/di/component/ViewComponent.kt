/*
 * Injects each LocationView with the module's shared cart manager.
 */
package com.norneno.domain.di.component

import com.norneno.presentation.feature.locations.view.LocationView

interface ViewComponent {
    fun inject(view: LocationView)
}
