package com.norneno.domain.di.module

import com.norneno.data.ws.services.UpdateDataService
import com.norneno.domain.App
import com.norneno.domain.CartManager
import com.norneno.domain.controller.NorneNoController
import com.norneno.domain.managers.DomainCore
import com.norneno.presentation.utils.AppExecutors

/** The app's single objects, made on first use. */
class AppModule(private val app: App, val cartManager: CartManager) {
    val domainCore by lazy { DomainCore() }
    private val executors by lazy { AppExecutors() }
    val controller by lazy { NorneNoController(executors) }
    val updateDataService by lazy { UpdateDataService(app, controller, executors) }
}
