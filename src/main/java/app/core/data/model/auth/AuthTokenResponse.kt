package app.core.data.model.auth

import com.google.gson.annotations.SerializedName

/** The session a right sign-in code opens. */
class AuthTokenResponse(@SerializedName("token") val token: String)
