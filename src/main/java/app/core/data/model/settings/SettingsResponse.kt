/*
 * Gson's target for the server's settings answer. Every part is nullable, so a section the answer
 * leaves out reads as null and callers must check each before use.
 */
package app.core.data.model.settings

import com.google.gson.annotations.SerializedName
import com.norneno.data.dto.bonuses.BonusesSettings
import com.norneno.data.dto.settings.AnalyticsSettings
import com.norneno.data.dto.settings.RegionalSettings
import com.norneno.data.dto.settings.SpecialOfferOptions
import com.norneno.data.dto.settings.ThemeSettings

class SettingsResponse(
    @SerializedName("theme") val theme: ThemeSettings?,
    @SerializedName("analytics") val analytics: AnalyticsSettings?,
    @SerializedName("bonuses") val bonuses: BonusesSettings?,
    @SerializedName("special_offer_options") val specialOfferOptions: SpecialOfferOptions?,
    @SerializedName("regional_settings") val regionalSettings: RegionalSettings?
)
