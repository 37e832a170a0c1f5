package com.norneno.presentation.feature.auth.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.core.data.model.auth.AuthCodeResponse
import app.core.data.model.auth.AuthTokenResponse
import app.core.data.storage.AuthSettings
import app.core.ui.base.activity.BaseActivity
import app.core.ui.base.dialog.positiveButton
import app.core.ui.base.dialog.showDialog
import com.NorneNo.KurskMakPizza.R
import com.norneno.data.dto.auth.AuthDto
import com.norneno.domain.network.callback.RequestBuilder
import com.norneno.domain.requests.AuthCheckRequest
import com.norneno.domain.requests.AuthCodeRequest
import com.norneno.presentation.feature.auth.view.AuthState
import com.norneno.presentation.feature.auth.view.AuthType
import com.norneno.presentation.feature.auth.view.AuthViewImpl

/**
 * The sign-in code. A known client types the code the login asked for; a new one first gives
 * name, birthday and gender, then asks for it. A right code logs the client in: RESULT_OK.
 */
class AuthCodeActivity : BaseActivity() {
    private val authView by lazy { findViewById<AuthViewImpl>(R.id.auth_view) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.view_auth)
        @Suppress("DEPRECATION")
        val authDto = intent.getSerializableExtra(EXTRA_AUTH_DTO) as AuthDto
        authView.setAuthData(authDto)
        authView.setAuthType(authDto.type ?: AuthType.CALL)
        // A sent code carries none yet; a typed one is to be checked.
        authView.setResultCallback { if (it.code == null) sendCode(it) else checkCode(it) }
        if (intent.getBooleanExtra(EXTRA_REGISTERED, false)) {
            authView.setState(AuthState.PIN)
            authView.startSendCodeTimer()
        }
    }

    private fun sendCode(authDto: AuthDto) {
        authView.showLoading()
        val builder = RequestBuilder<AuthCodeResponse>()
        builder.setSuccessCallback {
            authView.hideLoading()
            authView.setState(AuthState.PIN)
        }
        builder.setErrorCallback {
            authView.hideLoading()
            authView.resetSendCodeTimer()
            showDialog(it.message.orEmpty()) { positiveButton {} }
        }
        requestController().execute(AuthCodeRequest(authDto), builder)
    }

    private fun checkCode(authDto: AuthDto) {
        authView.showLoading()
        val builder = RequestBuilder<AuthTokenResponse>()
        builder.setSuccessCallback {
            AuthSettings.setToken(it.token)
            setResult(Activity.RESULT_OK)
            finish()
        }
        builder.setErrorCallback {
            authView.hideLoading()
            showDialog(it.message.orEmpty()) { positiveButton {} }
        }
        requestController().execute(AuthCheckRequest(authDto), builder)
    }

    companion object {
        private const val EXTRA_AUTH_DTO = "EXTRA_AUTH_DTO"
        private const val EXTRA_REGISTERED = "EXTRA_REGISTERED"

        /** The codes this sign-in has asked for: AuthViewImpl sends the first by call, later ones by SMS. */
        var sendCodeCount = 0

        /** Starts the code step for a result; a known client's first code is already on its way. */
        fun start(activity: BaseActivity, authDto: AuthDto, registered: Boolean, requestCode: Int) {
            sendCodeCount = if (registered) 1 else 0
            val intent = Intent(activity, AuthCodeActivity::class.java)
                .putExtra(EXTRA_AUTH_DTO, authDto)
                .putExtra(EXTRA_REGISTERED, registered)
            @Suppress("DEPRECATION")
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
