/*
 * Writes info messages and exceptions to Logcat under one tag, labelling exceptions with name/zone
 * and brand strings that stay empty until setAppInfo and setBrand run.
 */
package com.norneno.domain.logging

import android.util.Log

/** The app's log, tagged with the app and device it runs on. */
object AppLogger {
    private const val TAG = "NorneNo"
    private var appInfo = ""
    private var brand = ""

    fun setAppInfo(name: String, zone: String) {
        appInfo = "$name/$zone"
    }

    fun setBrand(brand: String) {
        this.brand = brand
    }

    fun log(message: String) {
        Log.i(TAG, message)
    }

    fun log(throwable: Throwable) = logException(throwable)

    fun logError(throwable: Throwable) = logException(throwable)

    /**
     * Both log(Throwable) and logError lead here, so every exception gets the same label.
     */
    fun logException(throwable: Throwable) {
        Log.e(TAG, "$appInfo $brand", throwable)
    }
}
