package com.norneno.domain.requests

import app.core.data.model.auth.AuthCodeResponse
import app.core.data.model.auth.AuthTokenResponse
import com.norneno.data.dto.auth.AuthDto

/** Asks for a sign-in code for the phone, by call or SMS as its type says; a new client sends its name with it. */
class AuthCodeRequest(authDto: AuthDto) : BaseRequest<AuthCodeResponse>("POST", "auth/code", AuthCodeResponse::class.java) {
    override val body: Any = authDto
}

/** Checks the code the client typed; a right one opens a session. */
class AuthCheckRequest(authDto: AuthDto) : BaseRequest<AuthTokenResponse>("POST", "auth/check", AuthTokenResponse::class.java) {
    override val body: Any = authDto
}
