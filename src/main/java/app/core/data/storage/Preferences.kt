/*
 * Stores values under string keys in one named file, with objects turned to and from JSON by one
 * shared Gson.
 */
package app.core.data.storage

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.norneno.domain.App

/** The SharedPreferences file of one settings singleton, with values stored as JSON. */
open class Preferences(private val name: String) {

    protected val prefs: SharedPreferences
        get() = App.instance.getSharedPreferences(name, Context.MODE_PRIVATE)

    /**
     * A missing key gives null.
     */
    protected fun <T> read(key: String, type: Class<T>): T? =
        prefs.getString(key, null)?.let { gson.fromJson(it, type) }

    /**
     * A null value removes the key, so a later read gives null.
     */
    protected fun write(key: String, value: Any?) =
        prefs.edit().putString(key, value?.let { gson.toJson(it) }).apply()

    fun clear() = prefs.edit().clear().apply()

    private companion object {
        val gson = Gson()
    }
}
