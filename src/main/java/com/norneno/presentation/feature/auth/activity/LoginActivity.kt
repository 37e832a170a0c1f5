package com.norneno.presentation.feature.auth.activity

import android.content.Intent
import app.core.ui.base.activity.BaseActivity

/** The login: the client's phone number and the code the server sends to it. */
class LoginActivity : BaseActivity() {
    companion object {
        /** Starts the login for a result: RESULT_OK once the client is logged in. */
        fun start(activity: BaseActivity, requestCode: Int) {
            @Suppress("DEPRECATION")
            activity.startActivityForResult(Intent(activity, LoginActivity::class.java), requestCode)
        }
    }
}
