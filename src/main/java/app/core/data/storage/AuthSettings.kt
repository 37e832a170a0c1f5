package app.core.data.storage

/** The signed-in user's session. */
object AuthSettings : Preferences("auth_settings") {
    private const val TOKEN = "token"

    fun getToken(): String? = prefs.getString(TOKEN, null)
    fun setToken(token: String?) = prefs.edit().putString(TOKEN, token).apply()

    fun isAuthorized(): Boolean = getToken() != null

    fun clearSession() = clear()
}
