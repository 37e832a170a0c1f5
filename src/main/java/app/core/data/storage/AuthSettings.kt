package app.core.data.storage

/** The signed-in user's session. */
object AuthSettings : Preferences("auth_settings") {
    private const val TOKEN = "token"

    fun isAuthorized(): Boolean = prefs.getString(TOKEN, null) != null

    fun clearSession() = clear()
}
