/*
 * Runs the login and registration flow that starts from the drawer's Profile entry against
 * backend(). openLogin launches MainActivity and builds LoginActivity from the intent it started.
 * submit fills the phone, referral code and captcha and taps login, and codeStep builds
 * AuthCodeActivity once login starts it. openLogin and codeStep keep the intents they used in
 * main, loginStart and codeStart, so a test can hand results back along the same chain. Codes are
 * read from backend() or from standard output captured by log, and messages from the latest
 * AlertDialog.
 */
package com.norneno

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.core.data.storage.AuthSettings
import com.NorneNo.KurskMakPizza.R
import com.norneno.data.dto.Gender
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.domain.App
import com.norneno.domain.requests.ClientRequest
import com.norneno.presentation.base.view.UnderlineTextView
import com.norneno.presentation.base.view.pinCode.PinCodeView
import com.norneno.presentation.base.view.titlelist.TitleListView
import com.norneno.presentation.base.view.wheelPicker.WheelPicker
import com.norneno.presentation.feature.auth.activity.AuthCodeActivity
import com.norneno.presentation.feature.auth.activity.LoginActivity
import com.norneno.presentation.feature.main.activity.MainActivity
import com.norneno.presentation.feature.main.view.MainViewImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.time.Duration
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * Set by openLogin and codeStep. They must be called before a test hands results back through
     * these fields.
     */
    private lateinit var main: MainActivity
    private lateinit var loginStart: Intent
    private lateinit var codeStart: Intent

    /** Opens the login from the drawer's profile row and waits for the stand-in to draw its captcha. */
    private fun openLogin(): LoginActivity {
        main = launchMain()
        // Clears what launching recorded, so the next started intent read is the login's.
        shadowOf(main).clearNextStartedActivities()
        // The captcha before opening is remembered so the wait below can see a new one.
        val shown = backend().captcha()
        openSection(main, "Profile")
        loginStart = shadowOf(main).nextStartedActivityForResult.intent
        val login = Robolectric.buildActivity(LoginActivity::class.java, loginStart).setup().get()
        layout(login)
        // The login is ready only once backend() holds a captcha that is not null and differs from
        // the one before.
        waitUntil { backend().captcha().let { it != null && it != shown } }
        return login
    }

    private fun field(fields: ViewGroup, name: TextDataModelName) =
        (fields.getChildAt(0) as TitleListView).views.entries.first { it.key.modelName == name }.value.inputView

    /**
     * Every call sets all three fields. The captcha defaults to the current one from backend(), so
     * only the input under test is wrong.
     */
    private fun submit(login: LoginActivity, phone: String, captcha: String = backend().captcha()!!, referralCode: String = "") {
        field(login.findViewById(R.id.loginFields), TextDataModelName.CLIENT_PHONE).editView.setText(phone)
        field(login.findViewById(R.id.loginFields), TextDataModelName.CLIENT_REFERRAL_CODE).editView.setText(referralCode)
        login.findViewById<EditText>(R.id.loginCaptchaEdit).setText(captcha)
        login.findViewById<View>(R.id.loginButton).performClick()
    }

    /** The code step the login started once the stand-in answered. */
    private fun codeStep(login: LoginActivity): AuthCodeActivity {
        // The code step is started only after the backend answers, so this waits for the intent
        // without consuming it.
        waitUntil { shadowOf(login).peekNextStartedActivityForResult() != null }
        codeStart = shadowOf(login).nextStartedActivityForResult.intent
        return Robolectric.buildActivity(AuthCodeActivity::class.java, codeStart).setup().get()
    }

    private fun typeCode(auth: AuthCodeActivity, code: String) = auth.findViewById<PinCodeView>(R.id.registrationPinView).setText(code)

    /**
     * Null when the latest dialog is not an AlertDialog or has no message.
     */
    private fun message(): String? = (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    private fun <T> log(block: () -> T): Pair<T, String> {
        val out = System.out
        val log = ByteArrayOutputStream()
        // Autoflush makes each println reach the buffer before it is read.
        System.setOut(PrintStream(log, true))
        try {
            return block() to log.toString()
        } finally {
            // The real stream is restored even if the block throws.
            System.setOut(out)
        }
    }

    @Test
    fun theLoginAsksForTheCodeByCallThenBySmsOnceTheTimerHasRunOut() {
        backend().addClient("79001110001", "Anna")
        val login = openLogin()
        val (auth, firstLog) = log {
            submit(login, "79001110001")
            codeStep(login)
        }
        // The typed digits come back formatted as a phone number.
        assertEquals("+7 (900) 111-00-01", field(login.findViewById(R.id.loginFields), TextDataModelName.CLIENT_PHONE).editView.text.toString())
        // The first code is logged as sent by call, with the same value backend() reports.
        assertTrue(firstLog, firstLog.contains("code ${backend().codeSentTo("79001110001")} for 79001110001 by call"))
        assertTrue(auth.findViewById<View>(R.id.registrationPinView).isShown)

        val again = auth.findViewById<TextView>(R.id.registrationSendCodeAgain)
        again.performClick()
        // Asking again before the timer runs out only shows the wait message.
        assertTrue(message()!!, message()!!.startsWith("You can ask for a new call in "))

        // Moving the send time 61 seconds back ends the timer.
        AuthSettings.setCodeSentTime(System.currentTimeMillis() - 61_000)
        // One looper second lets the UI notice the timer has run out and enable the button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(again.isEnabled)
        val (_, secondLog) = log {
            again.performClick()
            // The second request has finished once the progress view hides; it is logged as sent
            // by SMS.
            waitUntil { !auth.findViewById<View>(R.id.registrationProgressView).isShown }
        }
        assertTrue(secondLog, secondLog.contains("code ${backend().codeSentTo("79001110001")} for 79001110001 by SMS"))
    }

    @Test
    fun theCodeTheStandInSentLogsInAndAWrongOneIsRefused() {
        backend().addClient("79001110002", "Boris")
        val login = openLogin()
        submit(login, "79001110002")
        val auth = codeStep(login)
        val code = backend().codeSentTo("79001110002")!!

        // The wrong code is chosen so it can never equal the real one: 111111 if the real one is
        // 000000, else 000000.
        typeCode(auth, if (code == "000000") "111111" else "000000")
        waitUntil { message() == "Wrong code" }
        // A refused code leaves the session unauthorised.
        assertFalse(AuthSettings.isAuthorized())

        typeCode(auth, code)
        waitUntil { auth.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(auth).resultCode)
        // The new session's token fetches the client that was registered under this phone.
        assertEquals("Boris", send(ClientRequest()).getOrThrow().name)
    }

    @Test
    fun aNewNumberRegistersWithNameBirthdayAndGenderBeforeTheCode() {
        val login = openLogin()
        submit(login, "79001110003")
        val auth = codeStep(login)
        // An unknown number gets no code yet; registration comes first.
        assertNull(backend().codeSentTo("79001110003"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

        val fields = auth.findViewById<ViewGroup>(R.id.registrationFields)
        field(fields, TextDataModelName.CLIENT_NAME).editView.setText("Olga")
        field(fields, TextDataModelName.CLIENT_BIRTHDAY).performClick()
        val birthday = ShadowDialog.getLatestDialog() as AlertDialog
        // Picker value 14 is expected to save as day 15, with the default year 11 years back and
        // the current month.
        birthday.findViewById<WheelPicker>(R.id.customDateTimeDay)!!.value = 14
        birthday.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        field(fields, TextDataModelName.CLIENT_GENDER).performClick()
        // Gender option 1 is expected to save as WOMAN.
        pick(auth.supportFragmentManager, 1)
        shadowOf(Looper.getMainLooper()).idle()

        val (_, codeLog) = log {
            auth.findViewById<View>(R.id.registrationButton).performClick()
            waitUntil { auth.findViewById<View>(R.id.registrationPinView).isShown }
        }
        // The six-digit code is read from the captured output line for this phone.
        typeCode(auth, Regex("code (\\d{6}) for 79001110003").find(codeLog)!!.groupValues[1])
        waitUntil { auth.isFinishing }

        val client = send(ClientRequest()).getOrThrow()
        assertEquals("Olga", client.name)
        assertEquals(Gender.WOMAN, client.gender)
        val calendar = Calendar.getInstance()
        // Calendar months start at 0, so 1 is added before formatting.
        assertEquals("%d-%02d-15".format(calendar.get(Calendar.YEAR) - 11, calendar.get(Calendar.MONTH) + 1), client.dateOfBirth)
    }

    @Test
    fun theLoginFromTheDrawerEndsOnTheProfile() {
        backend().addClient("79001110004", "Vera")
        val login = openLogin()
        submit(login, "79001110004")
        val auth = codeStep(login)
        typeCode(auth, backend().codeSentTo("79001110004")!!)
        waitUntil { auth.isFinishing }

        // Results are handed back by hand: the code step to login, then login to main, using the
        // kept intents.
        shadowOf(login).receiveResult(codeStart, shadowOf(auth).resultCode, null)
        assertTrue(login.isFinishing)
        // Login finishes once the code step succeeds, and its result is passed on to the main
        // screen.
        shadowOf(main).receiveResult(loginStart, shadowOf(login).resultCode, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(MenuTypeItem.PROFILE, main.findViewById<MainViewImpl>(R.id.main_view).getCurrentType())
    }

    @Test
    fun theFormRefusesAShortCaptchaAShortReferralCodeAndAnIncompletePhone() {
        val login = openLogin()
        // Each submit is refused locally with its own message.
        submit(login, "79001110005", captcha = "12")
        assertEquals("Type the characters from the picture", message())
        submit(login, "79001110005", referralCode = "AB")
        assertEquals("Enter the whole referral code: four letters and four digits", message())
        submit(login, "7900111")
        assertEquals("Enter the whole phone number", message())
        // No code step was started and no code was sent for any of the three.
        assertNull(shadowOf(login).peekNextStartedActivityForResult())
        assertNull(backend().codeSentTo("79001110005"))
    }

    @Test
    fun aRefusedCodeRequestShowsTheServersReasonAndANewCaptcha() {
        // The client is created with a session only to read its promo code, which serves as a
        // valid referral code.
        AuthSettings.setToken(backend().addClient("79001110006", "Gleb"))
        val referralCode = send(ClientRequest()).getOrThrow().promoCode!!
        // Clearing the session makes the login open for a new number.
        AuthSettings.clearSession()
        val login = openLogin()
        val first = backend().captcha()
        submit(login, "79001110007", captcha = "wrong")
        waitUntil { message() == "Wrong characters from the picture" }
        // A refusal by the server also brings a new captcha.
        waitUntil { backend().captcha().let { it != null && it != first } }

        submit(login, "79001110007", referralCode = "QQQQ0000")
        waitUntil { message() == "Unknown referral code" }
        // Waits for a captcha so the next submit's default value is not null.
        waitUntil { backend().captcha() != null }

        submit(login, "79001110007", referralCode = referralCode)
        // With a valid referral code the new number reaches the code step with registration fields
        // shown.
        assertTrue(codeStep(login).findViewById<View>(R.id.registrationFields).isShown)
    }

    @Test
    fun anUnderlinedLinkClearedWithNullShowsNoText() {
        val link = UnderlineTextView(App.instance)
        // A null text must read back as an empty string.
        link.text = null
        assertEquals("", link.text.toString())
    }
}
