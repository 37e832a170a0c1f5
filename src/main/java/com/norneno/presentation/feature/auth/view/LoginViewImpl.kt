/*
 * Builds a login form: after inflation it sets up the toolbar, a phone field and, when referrals
 * are enabled, a referral code field, then loads a captcha image. Field edits flow from the
 * TitleListView listener into one AuthDto and the referralCode field. submitLogin checks the
 * inputs, the captcha and the referral code, then passes that same AuthDto to the listener given
 * to setSubmitListener. The captcha refresh button disables itself and spins until its animation
 * ends, and the container layout is re-applied on inflation and on configuration changes.
 */
package com.norneno.presentation.feature.auth.view

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.annotation.AttrRes
import com.NorneNo.KurskMakPizza.R
import app.core.data.storage.AppConfig
import app.core.data.storage.AppState
import app.core.ui.base.activity.BaseActivity
import app.core.ui.base.dialog.button
import app.core.ui.base.dialog.positiveButton
import app.core.ui.base.dialog.showActionDialog
import app.core.utils.ContextUtils
import app.core.utils.ResourceUtils
import app.core.utils.ViewUtils
import app.core.utils.formatCost
import com.norneno.data.dto.auth.AuthDto
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.domain.textdata.TextDataDefaults
import com.norneno.presentation.base.view.IconImageView
import com.norneno.presentation.base.view.InputView
import com.norneno.presentation.base.view.PrimaryButtonView
import com.norneno.presentation.base.view.WebImageView
import com.norneno.presentation.base.view.base.BaseEditText
import com.norneno.presentation.base.view.base.BaseTextView
import com.norneno.presentation.base.view.base.BaseToolbar
import com.norneno.presentation.base.view.inputView.InputType
import com.norneno.presentation.base.view.layout.LayoutUtils
import com.norneno.presentation.base.view.shadowRoundedView.ShadowRoundedView
import com.norneno.presentation.base.view.titlelist.TitleListItem
import com.norneno.presentation.base.view.titlelist.TitleListView
import com.norneno.presentation.model.form.field.FieldItem
import com.norneno.presentation.utils.PhoneMaskUtils
import com.norneno.presentation.utils.TextInputUtils
import java.util.Calendar
import java.util.Locale

class LoginViewImpl @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, @AttrRes defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), LoginView {

    /**
     * Raw referral field text, kept as typed and unmasked only at submit time.
     */
    private var referralCode: String? = null
    private var submitListener: ((AuthDto) -> Unit)? = null

    /**
     * A single instance is reused for every submission, so values set by earlier edits stay in it
     * and the listener always receives the same object.
     */
    private val authDto by lazy {
        AuthDto()
    }

    /**
     * Filled by setupFields from the TitleListView and passed to validate on submit.
     */
    private val inputViews = mutableMapOf<TitleListItem, InputView>()

    private val textManager by lazy {
        TextDataDefaults()
    }

    /**
     * Loaded once; its end callback re-enables the refresh button, so the button cannot be tapped
     * again while the captcha is still spinning.
     */
    private val refreshAnimation: Animation by lazy {
        AnimationUtils.loadAnimation(context, R.anim.circle_rotate).apply {
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation) = Unit
                override fun onAnimationStart(animation: Animation) = Unit

                override fun onAnimationEnd(animation: Animation) {
                    findViewById<IconImageView>(R.id.loginCaptchaRefresh).isEnabled = true
                }
            })
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateContainerLayout()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the refresh spin when the view leaves the window.
        findViewById<IconImageView>(R.id.loginCaptchaRefresh).clearAnimation()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        updateContainerLayout()
        findViewById<BaseToolbar>(R.id.loginToolbar).title = ResourceUtils.getString(R.string.auth_login)
        findViewById<BaseToolbar>(R.id.loginToolbar).setNavigationOnClickListener {
            (context as BaseActivity).onBackPressed()
        }
        setupFields()
        findViewById<PrimaryButtonView>(R.id.loginButton).setOnClickListener { submitLogin() }
        loadCaptcha()
        val captchaEdit = findViewById<BaseEditText>(R.id.loginCaptchaEdit)
        // Pressing Done on the captcha field submits exactly like the login button.
        ViewUtils.setOnDoneAction(captchaEdit, true) {
            submitLogin()
        }
        findViewById<IconImageView>(R.id.loginCaptchaRefresh).setOnClickListener {
            it.isEnabled = false
            // Clearing first lets a new spin start from the beginning.
            it.clearAnimation()
            resetCaptcha()
            it.startAnimation(refreshAnimation)
        }
    }

    private fun setupFields() {
        // Clearing the map and the container keeps repeated setup from duplicating fields.
        inputViews.clear()
        val fieldsContainer = findViewById<ShadowRoundedView>(R.id.loginFields)
        fieldsContainer.removeAllViews()
        val listView = TitleListView(context)
        val items = mutableListOf<FieldItem>()
        items.add(
            FieldItem(
                TextDataModelName.CLIENT_PHONE,
                ResourceUtils.getString(TextDataModelName.CLIENT_PHONE.hintResId)
            )
        )
        // The referral field exists only while referrals are enabled, matching the check in
        // submitLogin.
        if (AppState.isReferralEnabled()) {
            items.add(
                FieldItem(
                    TextDataModelName.CLIENT_REFERRAL_CODE,
                    ResourceUtils.getString(TextDataModelName.CLIENT_REFERRAL_CODE.hintResId),
                    false,
                    InputType.EDIT,
                    false
                )
            )
        }
        listView.setTitleAndItems(null, items, fieldsContainer)
        listView.updateDividers(true)
        listView.listener = { name, value ->
            when (name) {
                // Only a non-empty filtered value is stored, so if the filtered input is null or
                // empty the phone set by an earlier edit stays in authDto.
                TextDataModelName.CLIENT_PHONE -> TextInputUtils
                    .filterValid(value)
                    .takeIf { it?.isNotEmpty() == true }?.let { authDto.phone = it }
                TextDataModelName.CLIENT_REFERRAL_CODE -> referralCode = value
                else -> {}
            }
        }
        fieldsContainer.addView(listView)
        inputViews.putAll(listView.inputViews)
        // Any missing level in the settings chain gives 0.0; the label shows only when the value
        // is above zero and bonuses are enabled, e.g. 100.0 is passed through formatCost into the
        // string.
        val bonusVal =
                AppState.bonusesSettings()?.ruleSettings?.accrual?.registrationBalance ?: 0.0

        val bonusEnabled = AppState.isBonusesEnabled()

        findViewById<BaseTextView>(R.id.loginBonus).run {
            ViewUtils.setVisible(this, bonusVal > 0 && bonusEnabled)
            text = ResourceUtils.getString(R.string.auth_register_bonuses)
                .format(bonusVal.formatCost())
        }
    }

    private fun submitLogin() {
        // validate returns a message for the first problem or null; a message is shown in a dialog
        // and stops the submit.
        val phone = AppConfig.getPhoneMask(true)
        textManager.validate(inputViews, phone)?.let {
            context.showActionDialog(it) { builder ->
                builder.positiveButton {}
            }
            return
        }
        val captcha = findViewById<BaseEditText>(R.id.loginCaptchaEdit).text.toString()
        // Captchas shorter than three characters are rejected locally, e.g. "ab" fails and "abc"
        // passes.
        if (captcha.length < 3) {
            context.showActionDialog(ResourceUtils.getString(R.string.general_error_captcha)) { builder ->
                builder.positiveButton {}
            }
            return
        }
        authDto.captcha = captcha

        val code = referralCode
        // When referrals are off or the code is null or empty, the else branch resets referralCode
        // to an empty string.
        if (AppState.isReferralEnabled() && code != null && code.isNotEmpty()) {
            // An incomplete referral code is rejected; only a complete one is sent
            if (code.length < PhoneMaskUtils.MASK_LENGTH) {
                context.showActionDialog(ResourceUtils.getString(R.string.general_error_referral_code)) { builder ->
                    builder.button(R.string.general_good) {}
                }
                return
            } else {
                if (code.length == PhoneMaskUtils.MASK_LENGTH)
                    // Only the unmasked code is stored in the DTO.
                    authDto.referralCode = PhoneMaskUtils.unmask(code)
            }
        } else authDto.referralCode = ""
        // With no listener set, nothing happens after a successful check.
        submitListener?.invoke(authDto)
    }

    private fun loadCaptcha() {
        val width = ContextUtils.getDimension(context, R.dimen.captcha_width)
        val height = ContextUtils.getDimension(context, R.dimen.captcha_height)
        val fontSize = ContextUtils.getDimension(context, R.dimen.font_size_22)
        // The current time goes into the query, so each load requests a different URL.
        val timestamp = Calendar.getInstance().timeInMillis
        // Argument 7, the base URL, comes first; arguments 1 to 6 fill width, height, font_size,
        // section, timestamp and language, and use_zone is fixed at 0.
        val link = String.format(
            "%7\$scaptcha/?width=%1\$s&height=%2\$s&font_size=%3\$s&section=%4\$s&timestamp=%5\$s&use_zone=0&language=%6\$s",
            width, height, fontSize, AppState.sectionId(),
            timestamp, Locale.getDefault().language, AppConfig.getBaseUrl()
        )
        findViewById<WebImageView>(R.id.loginCaptcha).loadImage(link, true)
    }

    override fun setSubmitListener(listener: (AuthDto) -> Unit) {
        submitListener = listener
    }

    override fun resetCaptcha() {
        // Loads a fresh image and clears the typed answer so it cannot be resubmitted against the
        // new captcha.
        loadCaptcha()
        findViewById<BaseEditText>(R.id.loginCaptchaEdit).setText("")
    }

    override fun showLoading() {
        ViewUtils.show(findViewById(R.id.loginProgressView))
    }

    override fun hideLoading() {
        ViewUtils.hide(findViewById(R.id.loginProgressView))
    }

    private fun updateContainerLayout() {
        LayoutUtils.updateLayout(findViewById<LinearLayout>(R.id.loginContainer))
    }
}
