package com.norneno.domain.requests

import android.os.Build
import com.google.gson.JsonElement

/** Tells the backend which app version a user runs. */
class StatisticsRequest(userId: Int, versionCode: Int) :
    BaseRequest<JsonElement>("POST", "statistics", JsonElement::class.java) {

    override val body: Any = mapOf(
        "user_id" to userId,
        "version_code" to versionCode,
        "platform" to "android",
        "os_version" to Build.VERSION.RELEASE
    )
}
