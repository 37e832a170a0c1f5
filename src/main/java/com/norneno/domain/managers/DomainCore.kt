package com.norneno.domain.managers

import app.core.data.storage.AppConfig
import com.norneno.domain.App
import com.norneno.domain.logging.AppLogger

/** Moves the stored data on when the app or its data version changes. */
class DomainCore {
    private var app: App? = null

    fun initialize(app: App) {
        this.app = app
    }

    /** Data stored in an older format is dropped, so the user chooses the location again. */
    fun onVersionChanged(oldVersionCode: Int, dataVersionChanged: Boolean) {
        AppLogger.log("Version changed from $oldVersionCode in ${app?.packageName}, data changed: $dataVersionChanged")
        if (dataVersionChanged) {
            AppConfig.clear()
        }
    }
}
