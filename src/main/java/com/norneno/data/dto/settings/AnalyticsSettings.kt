/*
 * Gson-mapped keys for analytics services plus nested Facebook settings; every field is nullable,
 * so a key absent from the JSON leaves it null.
 */
package com.norneno.data.dto.settings

import com.google.gson.annotations.SerializedName

data class AnalyticsSettings(
        @SerializedName("flurry_key") val flurryKey: String?,
        @SerializedName("google_analytics_key") val googleKey: String?,
        @SerializedName("yandex_appmetrica_key") val yandexKey: String?,
        @SerializedName("apps_flyer_key") val appsFlyerKey: String?,
        @SerializedName("facebook") val facebook: FBSettings?
)
