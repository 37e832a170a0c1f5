package com.norneno.presentation.feature.auth.view

/** The steps of AuthView: the new client's fields, the code, done. */
enum class AuthState {
    SIGN_UP, PIN, SUCCESS
}
