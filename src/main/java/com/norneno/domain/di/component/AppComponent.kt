/*
 * The app-wide component: it injects the App and the pollers, hands out the view and widget
 * components, and shares the controller and the cart.
 */
package com.norneno.domain.di.component

import com.norneno.domain.App
import com.norneno.domain.CartManager
import com.norneno.domain.controller.NorneNoController
import com.norneno.presentation.feature.history.location.ServerLocationPoller

interface AppComponent {
    fun inject(app: App)

    fun inject(poller: ServerLocationPoller)

    fun viewComponent(): ViewComponent

    fun widgetComponent(): WidgetComponent

    fun requestController(): NorneNoController

    fun cartManager(): CartManager
}
