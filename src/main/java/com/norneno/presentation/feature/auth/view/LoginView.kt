/*
 * Contract for a login screen that hands the submitted AuthDto to a listener and can reload its
 * captcha.
 */
package com.norneno.presentation.feature.auth.view

import com.norneno.data.dto.auth.AuthDto
import com.norneno.presentation.base.view.LoadingView

interface LoginView : LoadingView {
    fun setSubmitListener(listener: (AuthDto) -> Unit)
    fun resetCaptcha()
}
