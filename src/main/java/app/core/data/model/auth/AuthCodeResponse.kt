package app.core.data.model.auth

import com.google.gson.annotations.SerializedName

/** The answer to asking for a sign-in code: the phone is a known client's; a new one registers first. */
class AuthCodeResponse(@SerializedName("registered") val registered: Boolean)
