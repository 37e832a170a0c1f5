package com.norneno.presentation.feature.auth.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.core.data.model.auth.AuthCodeResponse
import app.core.ui.base.activity.BaseActivity
import app.core.ui.base.dialog.positiveButton
import app.core.ui.base.dialog.showDialog
import com.NorneNo.KurskMakPizza.R
import com.norneno.data.dto.auth.AuthDto
import com.norneno.domain.network.callback.RequestBuilder
import com.norneno.domain.requests.AuthCodeRequest
import com.norneno.presentation.feature.auth.view.AuthType
import com.norneno.presentation.feature.auth.view.LoginViewImpl

/**
 * The login: the client's phone number and the code the server sends to it. The form asks for the
 * first code, by call; AuthCodeActivity takes the code, after a new client has registered there.
 */
class LoginActivity : BaseActivity() {
    private val loginView by lazy { findViewById<LoginViewImpl>(R.id.login_view) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.view_login)
        loginView.setSubmitListener { sendCode(it) }
    }

    private fun sendCode(authDto: AuthDto) {
        authDto.type = AuthType.CALL
        loginView.showLoading()
        val builder = RequestBuilder<AuthCodeResponse>()
        builder.setSuccessCallback {
            loginView.hideLoading()
            AuthCodeActivity.start(this, authDto, it.registered, REQUEST_AUTH_CODE)
        }
        builder.setErrorCallback {
            loginView.hideLoading()
            loginView.resetCaptcha()
            showDialog(it.message.orEmpty()) { positiveButton {} }
        }
        requestController().execute(AuthCodeRequest(authDto), builder)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        @Suppress("DEPRECATION")
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_AUTH_CODE && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    companion object {
        private const val REQUEST_AUTH_CODE = 1

        /** Starts the login; the screen that started it finds the client logged in when it is back in front. */
        fun start(context: Context) = context.startActivity(Intent(context, LoginActivity::class.java))

        /** Starts the login for a result: RESULT_OK once the client is logged in. */
        fun start(activity: BaseActivity, requestCode: Int) {
            @Suppress("DEPRECATION")
            activity.startActivityForResult(Intent(activity, LoginActivity::class.java), requestCode)
        }
    }
}
