/*
 * Runs a two-step registration screen: a form for name, birthday and gender, then a six-digit code
 * entry, with the toolbar, main button, privacy link and a resend countdown wired up in
 * onFinishInflate. Form edits are written straight into the AuthDto given to setAuthData. Every
 * outgoing action hands that same object to the callback from setResultCallback: a code request
 * carries a null code, a submission carries the entered pin. Both must be set first, or nothing is
 * delivered. The resend countdown is computed from a send time stored in AuthSettings, and a
 * Handler re-posts the tick every second while the wait lasts.
 */
package com.norneno.presentation.feature.auth.view

import android.content.Context
import android.content.res.Configuration
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.NorneNo.KurskMakPizza.R
import app.core.data.storage.AppConfig
import app.core.data.storage.AuthSettings
import app.core.utils.ContextUtils
import app.core.utils.ResourceUtils
import app.core.utils.bindView
import app.core.utils.hide
import app.core.utils.hideKeyboard
import app.core.utils.show
import app.core.utils.showKeyboard
import app.core.ui.base.activity.BaseActivity
import app.core.ui.base.dialog.button
import app.core.ui.base.dialog.positiveButton
import app.core.ui.base.dialog.showDialog
import com.norneno.data.dto.FieldError
import com.norneno.data.dto.Gender
import com.norneno.data.dto.auth.AuthDto
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.domain.textdata.TextDataDefaults
import com.norneno.presentation.base.view.InputView
import com.norneno.presentation.base.view.inputView.InputListener
import com.norneno.presentation.base.view.inputView.InputType
import com.norneno.presentation.base.view.layout.LayoutUtils
import com.norneno.presentation.base.view.pinCode.PinCodeView
import com.norneno.presentation.base.view.titlelist.TitleListItem
import com.norneno.presentation.base.view.titlelist.TitleListView
import com.norneno.presentation.base.view.wheelPicker.DateWheelPickerView
import com.norneno.presentation.feature.auth.activity.AuthCodeActivity
import com.norneno.presentation.model.form.field.FieldItem
import java.util.Calendar

class AuthViewImpl @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), AuthView {

    private val registrationContainer by bindView<View>(R.id.registrationContainer)
    private val registrationToolbar by bindView<Toolbar>(R.id.registrationToolbar)
    private val registrationButton by bindView<TextView>(R.id.registrationButton)
    private val registrationPinView by bindView<PinCodeView>(R.id.registrationPinView)
    private val registrationSendCodeAgain by bindView<TextView>(R.id.registrationSendCodeAgain)
    private val registrationSendCodeTimer by bindView<TextView>(R.id.registrationSendCodeTimer)
    private val registrationCodeSms by bindView<TextView>(R.id.registrationCodeSms)
    private val registrationFields by bindView<ViewGroup>(R.id.registrationFields)
    private val registrationPinContainer by bindView<View>(R.id.registrationPinContainer)
    private val registrationPinBottomContainer by bindView<View>(R.id.registrationPinBottomContainer)
    private val registrationPrivacyPolicy by bindView<View>(R.id.registrationPrivacyPolicy)
    private val registrationProgressView by bindView<View>(R.id.registrationProgressView)

    private var resultCallback: ((AuthDto) -> Unit)? = null
    private var authData: AuthDto? = null
    /**
     * Starts as SUCCESS so that the setState(SIGN_UP) call in onFinishInflate differs from the
     * current value and is not skipped by its early return; the SIGN_UP screen setup would
     * otherwise never run.
     */
    private var state = AuthState.SUCCESS
    /**
     * CALL is the first code type; resendCode moves to NEXT_SMS and then SMS as
     * AuthCodeActivity.sendCodeCount grows.
     */
    private var authType = AuthType.CALL
    private val textDataManagerLazy = lazy { TextDataDefaults() }
    private val genders = Gender.values()
    /**
     * Shared by the date dialog and showFieldErrors. If the current year is Y, the latest
     * selectable year is Y - 11.
     */
    private val wheelPicker = DateWheelPickerView(context).apply {
        maxYear = Calendar.getInstance().get(Calendar.YEAR) - 11
    }
    /**
     * The dialog is created on the first birthday click only. Its positive button shows the
     * formatted date in the field and stores the picker's raw date in authData.
     */
    private val dateTimeDialogLazy = lazy {
        context.showDialog(
                text = ResourceUtils.getString(R.string.general_error_birthday), body = wheelPicker
        ) {
            positiveButton {
                fieldsList?.setItemValue(TextDataModelName.CLIENT_BIRTHDAY, wheelPicker.formattedDate)
                authData?.birthday = wheelPicker.date
            }
        }
    }

    private var fieldsList: TitleListView? = null
    /**
     * A linked map keeps the form's field order when it is passed to validate. It is refilled by
     * setupFields.
     */
    private val inputViews = linkedMapOf<TitleListItem, InputView>()
    private val handler = Handler()

    // Shows the countdown until a new code may be requested, ticking once per second.
    private val timerRunnable = object : Runnable {
        override fun run() {
            // The difference is in whole seconds, so the wait lasts until it exceeds 60: at
            // exactly 60 the text shows 0 seconds and one more tick is posted.
            if (getDiffSendCodeSeconds() > 60) {
                registrationSendCodeTimer.hide()
                registrationSendCodeAgain.isEnabled = true
            } else {
                registrationSendCodeTimer.show()
                registrationSendCodeAgain.isEnabled = false
                registrationSendCodeTimer.text = getTimerTextWithSeconds()
                handler.postDelayed(this, 1000)
            }
        }
    }

    override fun getAuthType(): AuthType = authType

    /**
     * Reapplies the container layout so the fields fit the new orientation or size.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        applyFieldsLayout()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // isInitialized is checked first so that detaching never creates a dialog just to test
        // whether it is showing.
        if (dateTimeDialogLazy.isInitialized() && dateTimeDialogLazy.value.isShowing) {
            dateTimeDialogLazy.value.dismiss()
        }
        // Stops the pending tick so the runnable no longer updates views after the view has left
        // the window.
        handler.removeCallbacks(timerRunnable)
    }

    private fun applyFieldsLayout() {
        LayoutUtils.updateLayout(registrationContainer)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        applyFieldsLayout()
        registrationToolbar.setTitle(ResourceUtils.getString(R.string.auth_sign_up))
        // Requires the view to sit in a BaseActivity context; the cast throws otherwise.
        registrationToolbar.setNavigationOnClickListener { (context as BaseActivity).onBackPressed() }
        setupFields()
        registrationButton.setOnClickListener {
            // In PIN state the button submits the code. In every other state it validates the form
            // and, on success, requests a code through resendCode. Nothing in this class switches
            // to PIN; that happens when setState is called from outside.
            if (state == AuthState.PIN) {
                submitCode()
            } else {
                val errorMessage = textDataManagerLazy.value.validate(inputViews, null)
                if (errorMessage != null) {
                    context.showDialog(errorMessage) {
                        button(R.string.general_good) { }
                    }
                } else {
                    hideKeyboard()
                    resendCode()
                }
            }
        }
        registrationPinView.setPinCodeListener {
            // A full six-digit entry submits at once, without pressing the button.
            if (it.length == 6) {
                submitCode()
            }
        }
        setState(AuthState.SIGN_UP)
        registrationSendCodeAgain.setOnClickListener {
            resendCode()
        }
        registrationPrivacyPolicy.setOnClickListener {
            // The privacy policy address is built from the configured domain and opened by
            // ContextUtils.
            val url = String.format(
                    "https://%1\$s.shop.example/documents/privacy-policy",
                    AppConfig.getDomain())
            ContextUtils.openUrl(context, url, true)
        }
    }

    /**
     * Repeating the current state is a no-op. SUCCESS changes no views; it only hands authData to
     * the result callback.
     */
    override fun setState(newState: AuthState) {
        if (state == newState)
            return
        state = newState
        when (state) {
            AuthState.SIGN_UP -> {
                registrationFields.show()
                // Clears any partly typed code when returning to the form.
                registrationPinView.clearPin()
                registrationPinContainer.hide()
                registrationPinBottomContainer.hide()
                registrationButton.setText(ResourceUtils.getString(R.string.auth_register))
                registrationPrivacyPolicy.show()
            }
            AuthState.PIN -> {
                registrationFields.hide()
                registrationPinContainer.show()
                registrationPinBottomContainer.show()
                registrationPinView.requestFocus()
                registrationPinView.showKeyboard()
                registrationButton.setText(ResourceUtils.getString(R.string.auth_sign_in))
                registrationPrivacyPolicy.hide()
            }
            AuthState.SUCCESS -> {
                notifyAuthDataListener()
            }
        }
    }

    private fun setupFields() {
        // Clearing first keeps a repeated setup from leaving stale entries next to the new field
        // views.
        inputViews.clear()
        fieldsList = TitleListView(context)
        fieldsList?.also {
            val items = mutableListOf(
                    FieldItem(TextDataModelName.CLIENT_NAME, ResourceUtils.getString(TextDataModelName.CLIENT_NAME.hintResId)),
                    FieldItem(TextDataModelName.CLIENT_BIRTHDAY, ResourceUtils.getString(TextDataModelName.CLIENT_BIRTHDAY.hintResId), false, InputType.CLICK, false),
                    FieldItem(TextDataModelName.CLIENT_GENDER, ResourceUtils.getString(TextDataModelName.CLIENT_GENDER.hintResId), false, InputType.SPINNER, false)
            )
            // Birthday is the only CLICK field here, so any click from the list opens the date
            // dialog.
            it.clickListener = {
                dateTimeDialogLazy.value.show()
            }
            // Typed values go straight into authData. Gender is not handled here because it comes
            // through the spinner listener below.
            it.listener = { name, value ->
                when (name) {
                    TextDataModelName.CLIENT_NAME -> authData?.name = value
                    TextDataModelName.CLIENT_BIRTHDAY -> authData?.birthday = value
                    else -> {
                    }
                }
            }
            // Spinner labels come from Gender.values(), so a selected index maps back to the same
            // enum entry in genders.
            it.spinnerItemsCreator = {
                if (it == TextDataModelName.CLIENT_GENDER) genders.map { item -> ResourceUtils.getString(item.hintRes) } else null
            }
            it.spinnerListenerCreator = {
                if (it == TextDataModelName.CLIENT_GENDER) {
                    object : InputListener {
                        override fun onValueChanged(value: String, index: Int) {
                            authData?.gender = genders[index]
                        }
                    }
                } else null
            }
            it.setTitleAndItems(null, items, registrationFields)
            registrationFields.addView(it)
            // Only done after setTitleAndItems has built the field views that validate reads.
            inputViews.putAll(it.inputViews)
        }
    }

    override fun setAuthData(data: AuthDto) {
        authData = data
        updateCodeMessage()
    }

    /**
     * Prefills name and birthday from the error's values when they are non-empty. authData keeps
     * the raw birthday while the field shows it converted for display, and the field is then
     * locked against edits.
     */
    override fun showFieldErrors(error: FieldError?) {
        error?.let {
            if ((it.name ?: "").isNotEmpty()) {
                val nameText = it.name ?: ""
                authData?.name = nameText
                fieldsList?.setItemValue(TextDataModelName.CLIENT_NAME, nameText)
            }
            if ((it.dateOfBirth ?: "").isNotEmpty()) {
                val dateOfBirthText = it.dateOfBirth ?: ""
                authData?.birthday = dateOfBirthText
                fieldsList?.setItemValue(TextDataModelName.CLIENT_BIRTHDAY, wheelPicker.convertToLocationDate(dateOfBirthText))
                fieldsList?.setItemEnabled(TextDataModelName.CLIENT_BIRTHDAY, false)
            }
            registrationButton.setText(ResourceUtils.getString(R.string.general_next))
        }
    }

    /**
     * Changes the code hint and the resend label together, so both always describe the same
     * delivery type.
     */
    override fun setAuthType(type: AuthType) {
        authType = type
        updateCodeMessage()
        registrationSendCodeAgain.text = getAgainText()
    }

    private fun updateCodeMessage() {
        // Any type other than CALL uses the SMS wording. A missing phone is formatted as an empty
        // string.
        val template = if (authType != AuthType.CALL)
            ResourceUtils.getString(R.string.auth_code_from_sms)
        else
            ResourceUtils.getString(R.string.auth_code_from_call)
        registrationCodeSms.text = String.format(template, authData?.phone ?: "")
    }

    override fun setResultCallback(callback: (AuthDto) -> Unit) {
        resultCallback = callback
    }

    override fun startSendCodeTimer() {
        // Stores the start time in AuthSettings rather than a field, so the countdown is measured
        // from there. Removing callbacks before posting keeps a single tick running.
        AuthSettings.setCodeSentTime(Calendar.getInstance().timeInMillis)
        handler.removeCallbacks(timerRunnable)
        handler.post(timerRunnable)
    }

    override fun showLoading() {
        setProgressVisible(true)
    }

    override fun hideLoading() {
        setProgressVisible(false)
    }

    override fun resetSendCodeTimer() {
        handler.removeCallbacks(timerRunnable)
        registrationSendCodeTimer.hide()
        registrationSendCodeAgain.isEnabled = true
        // Moves the stored send time over a minute back so a new code can be requested at once.
        AuthSettings.setCodeSentTime(Calendar.getInstance().timeInMillis - 61000)
    }

    private fun getTimerText() = when (authType) {
        AuthType.SMS -> ResourceUtils.getString(R.string.auth_send_again_timer)
        AuthType.NEXT_SMS -> ResourceUtils.getString(R.string.auth_send_timer)
        AuthType.CALL -> ResourceUtils.getString(R.string.auth_send_again_timer_call)
    }

    private fun getAgainText(): String {
        return when (authType) {
            AuthType.SMS -> ResourceUtils.getString(R.string.auth_code_send_again)
            AuthType.NEXT_SMS -> ResourceUtils.getString(R.string.auth_code_send)
            AuthType.CALL -> ResourceUtils.getString(R.string.auth_call_send_again)
        }
    }

    private fun getTimerTextWithSeconds(): String {
        // For example, a code sent 45.9 s ago gives a difference of 45, so 15 seconds are shown.
        val seconds = (60 - getDiffSendCodeSeconds()).toInt()
        val secondsText = ResourceUtils.getQuantityString(R.plurals.plurals_seconds_few, seconds, seconds)
        return String.format(getTimerText(), secondsText)
    }

    private fun submitCode() {
        val pin = registrationPinView.pinCode
        // Applies to the button path; the pin listener only calls this at six digits.
        if (pin.length < 6) {
            val message = String.format(ResourceUtils.getString(R.string.auth_error_code_length), 6.toString())
            context.showDialog(message) {
                positiveButton { }
            }
        } else {
            // Marks the request as a code check with the current delivery type. The pin is cleared
            // even when authData is null and no callback fires.
            authData?.type = authType
            authData?.code = pin
            authData?.also { resultCallback?.invoke(it) }
            hideKeyboard()
            registrationPinView.clearPin()
        }
    }

    private fun notifyAuthDataListener() {
        authData?.also { resultCallback?.invoke(it) }
    }

    private fun setProgressVisible(visible: Boolean) {
        // The pin view is disabled while loading, so no new code can be typed during a request.
        if (!visible) {
            registrationProgressView.hide()
            registrationPinView.isEnabled = true
        } else {
            registrationProgressView.show()
            registrationPinView.isEnabled = false
        }
    }

    private fun resendCode() {
        // With sendCodeCount at 0 the current type (initially CALL) is kept. At 1 it becomes
        // NEXT_SMS, at 2 or more SMS, and the counter is incremented after that choice.
        if (getDiffSendCodeSeconds() > 60) {
            // The second request is sent as SMS, later ones as repeated SMS.
            if (AuthCodeActivity.sendCodeCount == 1)
                setAuthType(AuthType.NEXT_SMS)
            else if (AuthCodeActivity.sendCodeCount >= 2)
                setAuthType(AuthType.SMS)
            AuthCodeActivity.sendCodeCount = AuthCodeActivity.sendCodeCount + 1
            // A null code tells the callback this is a request for a new code, not a submission.
            authData?.code = null
            authData?.type = authType
            registrationPinView.clearPin()
            authData?.also { resultCallback?.invoke(it) }
            // Restarts the countdown from now, so the next request waits another minute.
            startSendCodeTimer()
            return
        }
        // Too early: a dialog shows the remaining wait instead of sending.
        context.showDialog(getTimerTextWithSeconds()) {
            positiveButton { }
        }
    }

    private fun getDiffSendCodeSeconds(): Long {
        val startSendCodeTimer = AuthSettings.getCodeSentTime()
        val currentTimer = Calendar.getInstance().timeInMillis
        // Integer division drops the remainder, so 61999 ms counts as 61 seconds.
        return (currentTimer - startSendCodeTimer) / 1000
    }
}
