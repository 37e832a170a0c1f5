package app.core.data.storage

import com.NorneNo.KurskMakPizza.R
import com.norneno.data.dto.locations.City
import com.norneno.data.dto.locations.Country
import com.norneno.data.dto.locations.District
import com.norneno.domain.App

/** The user's choices and the settings the server sends. */
object AppConfig : Preferences("app_config") {
    private const val USER_ID = "user_id"
    private const val COUNTRY = "country"
    private const val CITY = "city"
    private const val DISTRICT = "district"
    private const val PHONE_MASK = "phone_mask"
    private const val INPUT_REGEX = "input_regex"
    private const val DEFAULT_PHONE_MASK = "+# (###) ###-##-##"
    private const val DATE_PATTERN = "dd.MM.yyyy"

    /** The backend's address, a setting of its own. */
    fun getBaseUrl(): String = App.instance.getString(R.string.server_url)

    fun getUserId(): Int = prefs.getInt(USER_ID, 0)

    /** The logged-in client's id, the server's number; null, at logout, stores 0, no client. */
    fun setUserId(id: String?) = prefs.edit().putInt(USER_ID, id?.toIntOrNull() ?: 0).apply()

    /** Stored locations are refreshed once one has been chosen. */
    fun isLocationsUpdateEnabled(): Boolean = savedCountry != null

    val savedCountry: Country? get() = read(COUNTRY, Country::class.java)
    val savedCity: City? get() = read(CITY, City::class.java)
    val savedDistrict: District? get() = read(DISTRICT, District::class.java)

    fun saveCountry(country: Country?) = write(COUNTRY, country)
    fun saveCity(city: City?) = write(CITY, city)
    fun saveDistrict(district: District?) = write(DISTRICT, district)

    /** The zone of the saved country. */
    fun getZoneFor(): String? = savedCountry?.zone

    /** The server's phone mask; with force, a default one when the server gives none. */
    fun getPhoneMask(force: Boolean): String? = prefs.getString(PHONE_MASK, null) ?: DEFAULT_PHONE_MASK.takeIf { force }

    fun getInputMask(): String? = getPhoneMask(false)

    /** The pattern a raw phone number must match; with force, any 10 to 15 digits when the server gives none. */
    fun getInputRegex(force: Boolean): String? = prefs.getString(INPUT_REGEX, null) ?: "\\d{10,15}".takeIf { force }

    /** The cost format: how many decimals prices show. */
    fun getCostFormat(): Int = 2

    /** How dates are shown to the user. */
    fun getDatePattern(): String = DATE_PATTERN

    /** The shop's name on the web, a setting of its own. */
    fun getDomain(): String = App.instance.getString(R.string.domain)

    /** What the app calls its bonuses. */
    fun getBonusText(): String = App.instance.getString(R.string.bonus_text)
}
