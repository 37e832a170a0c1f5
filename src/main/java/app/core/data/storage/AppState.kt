package app.core.data.storage

import com.norneno.data.dto.ActivityField
import com.norneno.data.dto.PickupMode
import com.norneno.data.dto.bonuses.BonusesSettings
import com.norneno.data.dto.settings.RegionalSettings
import com.norneno.data.dto.settings.SpecialOfferOptions
import com.norneno.data.dto.settings.ThemeSettings

/** What the app remembers about its own runs. */
object AppState : Preferences("app_state") {
    private const val VERSION_CODE = "version_code"
    private const val DATA_VERSION = "data_version"
    private const val VERSION_CHANGED = "version_changed"
    private const val APP_LAUNCHED = "app_launched"
    private const val IN_BACKGROUND = "in_background"
    private const val THEME_SETTINGS = "theme_settings"
    private const val SPECIAL_OFFER_OPTIONS = "special_offer_options"
    private const val PICKUP_MODE = "pickup_mode"
    private const val REGIONAL_SETTINGS = "regional_settings"
    private const val FAVORITE_IDS = "favorite_ids"

    private const val BONUSES_SETTINGS = "bonuses_settings"

    fun getVersionCode(): Int = prefs.getInt(VERSION_CODE, 0)
    fun setVersionCode(code: Int) = prefs.edit().putInt(VERSION_CODE, code).apply()

    fun getDataVersion(): Int = prefs.getInt(DATA_VERSION, 0)
    fun setDataVersion(version: Int) = prefs.edit().putInt(DATA_VERSION, version).apply()

    fun setVersionChanged(changed: Boolean) = prefs.edit().putBoolean(VERSION_CHANGED, changed).apply()

    fun setAppLaunched(launched: Boolean) = prefs.edit().putBoolean(APP_LAUNCHED, launched).apply()

    fun setInBackground(inBackground: Boolean) = prefs.edit().putBoolean(IN_BACKGROUND, inBackground).apply()

    val default get() = this

    /** The theme's default image, shown where an image is missing or fails to load. */
    fun placeholderImageUrl(): String? = themeSettings()?.defaultImage

    /** The theme the server's settings give: logo, side menu colours and images. */
    fun themeSettings(): ThemeSettings? = read(THEME_SETTINGS, ThemeSettings::class.java)
    fun setThemeSettings(settings: ThemeSettings?) = write(THEME_SETTINGS, settings)

    fun getMainColorHex(): String? = themeSettings()?.colorScheme?.mainColor

    /** The business the theme is for, which names the menu section. */
    fun getMenuType(): ActivityField? = themeSettings()?.fieldOfActivity

    /** Where the server's settings show the special offers. */
    fun setSpecialOfferOptions(options: SpecialOfferOptions?) = write(SPECIAL_OFFER_OPTIONS, options)

    /** Whether the menu shows the special offers in place of its delivery header. */
    fun isSpecialOffersEnabled(): Boolean =
        read(SPECIAL_OFFER_OPTIONS, SpecialOfferOptions::class.java)?.showTitleMenu == true

    /** Delivery or pickup, as the user chose in the basket; null before a choice. */
    fun pickupMode(): PickupMode? = read(PICKUP_MODE, PickupMode::class.java)

    fun regionalSettings(): RegionalSettings? = read(REGIONAL_SETTINGS, RegionalSettings::class.java)
    fun setRegionalSettings(settings: RegionalSettings?) = write(REGIONAL_SETTINGS, settings)

    /** The ids of the foods the user marked as favourites. */
    fun favoriteIds(): List<Int> = read(FAVORITE_IDS, IntArray::class.java)?.toList() ?: emptyList()
    fun setFavoriteIds(ids: List<Int>) = write(FAVORITE_IDS, ids)

    /** The bonus programme the server's settings give. */
    fun bonusesSettings(): BonusesSettings? = read(BONUSES_SETTINGS, BonusesSettings::class.java)
    fun setBonusesSettings(settings: BonusesSettings?) = write(BONUSES_SETTINGS, settings)

    fun getBonusesSettings(): BonusesSettings? = bonusesSettings()

    /** Whether an order paid partly with bonuses still earns bonuses. */
    fun isBonusAccrualAllowed(): Boolean = bonusesSettings()?.accrualWithWithdraw == true

    fun isBonusesEnabled(): Boolean = bonusesSettings()?.enable == true

    fun isReferralEnabled(): Boolean = bonusesSettings()?.referralEnable == true

    /** The point the app serves: the district chosen. */
    fun sectionId(): Int = AppConfig.savedDistrict?.id ?: 0

    /** Whether the client may see the history of the bonuses. */
    fun isBonusesDetailsEnabled(): Boolean = bonusesSettings()?.showReports == true
}
