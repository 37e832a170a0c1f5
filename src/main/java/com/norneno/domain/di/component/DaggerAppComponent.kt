/*
 * Builds the app's objects by hand from a single AppModule, which the builder must be given before
 * build(). Each inject call passes the module's objects to static binder helpers. The controller
 * and the cart manager come from the module's lazy properties, so they are shared, while each
 * poller gets a fresh controller. The view and widget components are new anonymous objects on
 * every call, but they all read the same module.
 */
package com.norneno.domain.di.component

import com.norneno.domain.App
import com.norneno.domain.AppWiring
import com.norneno.domain.CartManager
import com.norneno.domain.controller.NorneNoController
import com.norneno.domain.di.module.AppModule
import com.norneno.presentation.feature.history.location.ServerLocationPollerBinder
import com.norneno.presentation.feature.history.location.ServerLocationPoller
import com.norneno.presentation.feature.locations.view.LocationView
import com.norneno.presentation.feature.locations.view.LocationViewBinder
import com.norneno.presentation.feature.widget.TimeOrderAppWidget
import com.norneno.presentation.feature.widget.TimeOrderWidgetBinder

/** The app's component, written by hand in Dagger's shape: it hands AppModule's objects to the field injectors. */
class DaggerAppComponent private constructor(private val appModule: AppModule) : AppComponent {

    override fun inject(app: App) {
        // Reading these lazy properties creates the domain core and, through the update service,
        // the shared controller and executors.
        AppWiring.bindDomainCore(app, appModule.domainCore)
        AppWiring.bindWsService(app, appModule.updateDataService)
    }

    /** Each poller gets a controller of its own, so stopping one cancels only its polls. */
    override fun inject(poller: ServerLocationPoller) {
        ServerLocationPollerBinder.setNorneNoController(poller, appModule.newController())
        ServerLocationPollerBinder.setContext(poller, appModule.app)
    }

    /**
     * Each LocationView gets the module's single cart manager.
     */
    override fun viewComponent(): ViewComponent = object : ViewComponent {
        override fun inject(view: LocationView) = LocationViewBinder.setBasket(view, appModule.cartManager)
    }

    override fun widgetComponent(): WidgetComponent = object : WidgetComponent {
        override fun inject(widget: TimeOrderAppWidget) = TimeOrderWidgetBinder.setNorneNoController(widget, appModule.controller)
    }

    /**
     * This is the same controller that the widget and the update service hold, so calling cancel()
     * on it drops their pending answers as well.
     */
    override fun requestController(): NorneNoController = appModule.controller

    override fun cartManager(): CartManager = appModule.cartManager

    class Builder {
        private var appModule: AppModule? = null

        fun appModule(appModule: AppModule): Builder = apply { this.appModule = appModule }

        /**
         * Throws IllegalStateException "AppModule must be set" if appModule() was never called.
         */
        fun build(): AppComponent = DaggerAppComponent(checkNotNull(appModule) { "AppModule must be set" })
    }

    companion object {
        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
