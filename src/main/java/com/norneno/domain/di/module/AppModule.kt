package com.norneno.domain.di.module

import com.norneno.data.ws.services.UpdateDataService
import com.norneno.domain.App
import com.norneno.domain.CartManager
import com.norneno.domain.controller.NorneNoController
import com.norneno.domain.managers.DomainCore
import com.norneno.presentation.utils.AppExecutors

/** The app's single objects, made on first use. */
class AppModule(val app: App, val cartManager: CartManager) {
    val domainCore by lazy { DomainCore() }
    private val executors by lazy { AppExecutors() }
    val controller by lazy { NorneNoController(executors) }
    /** A controller of its own, for one who cancels its requests without touching the app's. */
    fun newController() = NorneNoController(executors)
    val updateDataService by lazy { UpdateDataService(app, controller, executors) }
}
