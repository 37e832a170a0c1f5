/*
 * Reads the installed package's version code and the device brand afresh on every call.
 */
package com.norneno.domain.info

import android.content.Context
import android.os.Build

object AppInfo {
    /**
     * The int versionCode field is deprecated in favour of a long one.
     */
    @Suppress("DEPRECATION")
    fun getVersionCode(context: Context): Int =
        context.packageManager.getPackageInfo(context.packageName, 0).versionCode

    /** The device's brand, for the logs. */
    fun getBrandName(): String = Build.BRAND
}
