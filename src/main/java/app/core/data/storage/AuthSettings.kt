package app.core.data.storage

/** The signed-in user's session. */
object AuthSettings : Preferences("auth_settings") {
    private const val TOKEN = "token"
    private const val CODE_SENT_TIME = "code_sent_time"

    fun getToken(): String? = prefs.getString(TOKEN, null)
    fun setToken(token: String?) = prefs.edit().putString(TOKEN, token).apply()

    fun isAuthorized(): Boolean = getToken() != null

    /** Logs out: the session goes, and with it the client's id that the start's statistics send. */
    fun clearSession() {
        clear()
        AppConfig.setUserId(null)
    }

    /** When the last sign-in code was asked for, in milliseconds. */
    fun getCodeSentTime(): Long = prefs.getLong(CODE_SENT_TIME, 0)
    fun setCodeSentTime(time: Long) = prefs.edit().putLong(CODE_SENT_TIME, time).apply()
}
