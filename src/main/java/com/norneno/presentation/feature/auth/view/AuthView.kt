package com.norneno.presentation.feature.auth.view

import com.norneno.data.dto.FieldError
import com.norneno.data.dto.auth.AuthDto
import com.norneno.presentation.base.view.ProgressView2

/**
 * Contract for the auth screen. getAuthType is nullable, so callers must handle having no type.
 */
interface AuthView : ProgressView2 {

    fun showFieldError(error: FieldError)
    fun showAuthDto(authDto: AuthDto)

    fun showAuthType(type: AuthType)
    fun getAuthType(): AuthType?

    fun setSubmitListener(listener: (AuthDto) -> Unit)
    fun clearFields()

    fun resetForm()

    fun setState(state: AuthState)
}
