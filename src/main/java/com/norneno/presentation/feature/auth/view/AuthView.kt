/*
 * Contract for an auth screen that shows loading and field errors, holds auth data and an
 * AuthType, drives a send-code timer and returns the resulting AuthDto through a callback.
 */
package com.norneno.presentation.feature.auth.view

import com.norneno.data.dto.FieldError
import com.norneno.data.dto.auth.AuthDto
import com.norneno.presentation.base.view.LoadingView

interface AuthView : LoadingView {

    fun showFieldErrors(error: FieldError?)
    fun setAuthData(data: AuthDto)

    fun setAuthType(type: AuthType)
    fun getAuthType(): AuthType?

    fun setResultCallback(callback: (AuthDto) -> Unit)
    fun startSendCodeTimer()

    fun resetSendCodeTimer()

    fun setState(state: AuthState)
}
