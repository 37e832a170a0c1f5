/*
 * Reads the date pattern from AppConfig, as a lazy initializer for date display.
 */
package com.norneno.presentation.base.view.wheelPicker

import app.core.data.storage.AppConfig

internal object DatePatternProvider: () -> String {

    override fun invoke(): String {
        return AppConfig.getDatePattern()
    }

}
