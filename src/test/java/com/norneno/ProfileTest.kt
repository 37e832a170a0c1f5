/*
 * Robolectric tests for the profile section and the screens it opens. They cover the client
 * fields, editing the name and birthday, the empty-name refusal, copying the referral code,
 * logout, the address list with adding and editing, the paged bonus history with its row
 * countdowns and offline state, plus the text-field and date-picker widgets on their own.
 * openProfile stores the token of a new backend client and opens the drawer row titled with that
 * client's name. input finds form fields by their title. Results are checked both in the UI and by
 * fetching the client or addresses again from the backend with send.
 */
package com.norneno

import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.text.InputType
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.core.data.storage.AppConfig
import app.core.data.storage.AuthSettings
import app.core.utils.viewsRecursive
import com.NorneNo.KurskMakPizza.R
import com.norneno.data.dto.address.AddressType
import com.norneno.data.dto.bonuses.BonusReport
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.dto.locations.City
import com.norneno.data.dto.locations.District
import com.norneno.domain.App
import com.norneno.domain.requests.AddressesRequest
import com.norneno.domain.requests.ClientRequest
import com.norneno.presentation.base.view.IconDateTextView
import com.norneno.presentation.base.view.inputView.TextInputView
import com.norneno.presentation.base.view.wheelPicker.DateWheelPickerView
import com.norneno.presentation.base.view.wheelPicker.WheelPicker
import com.norneno.presentation.feature.address.activity.AddressListActivity
import com.norneno.presentation.feature.bonus.activity.BonusesActivity
import com.norneno.presentation.feature.bonus.adapter.BonusesAdapter
import com.norneno.presentation.feature.bonus.view.BonusItemView
import com.norneno.presentation.feature.main.activity.MainActivity
import com.norneno.presentation.feature.menu.fragment.MenuFragment
import com.norneno.presentation.feature.main.view.LeftMenuItemView
import com.norneno.presentation.feature.main.view.MainViewImpl
import com.norneno.presentation.feature.user.view.UserViewImpl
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
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.time.Duration
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ProfileTest {

    /** Logs a new client in and opens the profile from the drawer, where the client's name stands. */
    private fun openProfile(name: String, phone: String = "+79990000001"): MainActivity {
        // Each call creates a new client, so tests do not see each other's edits.
        AuthSettings.setToken(backend().addClient(phone, name))
        val main = launchMain()
        // The profile row takes the client's name once the client loads, so the test waits for it
        // before tapping.
        waitUntil { drawerRows(main).any { it is LeftMenuItemView && rowTitle(it) == name } }
        openSection(main, name)
        // The profile is ready when the name appears among its texts.
        waitUntil { texts(profile(main)).contains(name) }
        return main
    }

    /**
     * The cast fails if the section shown is not the profile view.
     */
    private fun profile(main: MainActivity) = section(main)!!.requireView() as UserViewImpl

    /** The form field with this title. */
    private fun input(root: View, title: String): TextInputView = (root as ViewGroup).viewsRecursive
        .filterIsInstance<TextInputView>()
        .first { it.findViewById<TextView>(R.id.text_input_title).text.toString().removeSuffix("*") == title }

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * The double bang fails the test if the dialog has no message view.
     */
    private fun message(dialog: AlertDialog) = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    @Test
    fun theProfileShowsTheLoggedInClient() {
        // A specific phone number is passed so the phone field can be checked against it.
        val main = openProfile("Anna", "+79990001122")
        val client = send(ClientRequest()).getOrThrow()
        val view = profile(main)
        assertEquals(client.userId, input(view, "Client ID").getTextValue())
        assertEquals("+79990001122", input(view, "Mobile phone").getTextValue())
        // The balance is shown with two decimals, using the default locale's String.format.
        assertEquals(String.format("%.2f", client.balance), input(view, "Bonus balance").getTextValue())
        // The code is shown split after its fourth character, so "ABCD1234" would read
        // "ABCD-1234".
        assertEquals(client.promoCode!!.substring(0, 4) + "-" + client.promoCode!!.substring(4), input(view, "Referral code").getTextValue())
        // The addresses row is present for a logged-in client.
        assertTrue(input(view, "My addresses").isShown)
    }

    @Test
    fun anEditedNameAndBirthdayAreSavedAndSurviveAReload() {
        val main = openProfile("Boris")
        val toolbar = main.findViewById<Toolbar>(R.id.main_activity_toolbar)
        // The edit action appears in the toolbar only once the profile has loaded.
        waitUntil { toolbar.menu.findItem(R.id.user_edit) != null }
        // The same edit action both enters edit mode and, on the second call, saves.
        toolbar.menu.performIdentifierAction(R.id.user_edit, 0)
        input(profile(main), "Name").editView.setText("Boris Petrov")
        input(profile(main), "Date of birth").performClick()
        // Accepting the picker dialog as it opens sets the birthday to the picker's initial date.
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        toolbar.menu.performIdentifierAction(R.id.user_edit, 0)

        // Saving is asynchronous, so the test waits until the backend returns the new name.
        waitUntil { send(ClientRequest()).getOrThrow().name == "Boris Petrov" }
        val birthday = send(ClientRequest()).getOrThrow().dateOfBirth!!
        // The backend stores the birthday as yyyy-MM-dd.
        assertTrue(birthday.matches(Regex("\\d{4}-\\d{2}-\\d{2}")))
        waitUntil { drawerRows(main).any { it is LeftMenuItemView && rowTitle(it) == "Boris Petrov" } }

        val refresh = main.findViewById<SwipeRefreshLayout>(R.id.user_refresh)
        // A pull-to-refresh reloads the client through the listener held in the private mListener
        // field.
        ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(refresh, "mListener").onRefresh()
        idle()
        waitUntil { !main.findViewById<View>(R.id.user_progress_view).isShown }
        assertEquals("Boris Petrov", input(profile(main), "Name").getTextValue())
        // The form shows the date as day.month.year, so "1990-03-15" would read "15.03.1990".
        assertEquals(birthday.split("-").reversed().joinToString("."), input(profile(main), "Date of birth").getTextValue())
    }

    @Test
    fun anEmptyNameIsNotSaved() {
        val main = openProfile("Vera")
        val toolbar = main.findViewById<Toolbar>(R.id.main_activity_toolbar)
        waitUntil { toolbar.menu.findItem(R.id.user_edit) != null }
        toolbar.menu.performIdentifierAction(R.id.user_edit, 0)
        input(profile(main), "Name").editView.setText("")
        // Saving with an empty name shows an "Enter your name" dialog instead of sending the
        // change.
        toolbar.menu.performIdentifierAction(R.id.user_edit, 0)
        assertEquals("Enter your name", message(latestDialog()))
        idle()
        // The backend still has the old name.
        assertEquals("Vera", send(ClientRequest()).getOrThrow().name)
        // The form stays in edit mode so the name can be corrected.
        assertTrue(input(profile(main), "Name").editView.isShown)
    }

    @Test
    fun theReferralDialogCopiesTheCode() {
        val main = openProfile("Gleb")
        input(profile(main), "Referral code").performClick()
        val dialog = latestDialog()
        // The referral text states both bonus amounts and the percentage with two decimals.
        assertEquals("Give your referral code to a friend: the friend gets 100.00 bonus points when signing up with it, " +
            "and you get 150.00. Besides, 5.00% of your friend's orders come back to you in bonus points.",
            message(dialog))
        // The positive button copies the raw code without the dash to the clipboard.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        val clipboard = main.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(send(ClientRequest()).getOrThrow().promoCode, clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun logoutReturnsToTheMenuLoggedOut() {
        val main = openProfile("Dina")
        // While logged in, the stored user id matches the client's id parsed as an Int.
        assertEquals(send(ClientRequest()).getOrThrow().userId!!.toInt(), AppConfig.getUserId())
        main.findViewById<View>(R.id.user_button).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertNull(AuthSettings.getToken())
        // After logout the stored user id resets to 0 as well as the token.
        assertEquals("the start's statistics go for no client", 0, AppConfig.getUserId())
        assertEquals(MenuTypeItem.MENU, main.findViewById<MainViewImpl>(R.id.main_view).getCurrentType())
        assertTrue(section(main) is MenuFragment)
        // The drawer's profile row falls back to the plain "Profile" title.
        assertTrue(drawerRows(main).any { it is LeftMenuItemView && rowTitle(it) == "Profile" })
    }

    /** The address list the profile's addresses row opens, with the city's districts stored. */
    private fun openAddresses(): AddressListActivity {
        // A city with two districts is stored so the address form has districts to offer.
        AppConfig.saveCity(City(1, "Kursk", listOf(District(11, "Central"), District(12, "Seimsky"))))
        val main = openProfile("Elena")
        input(profile(main), "My addresses").performClick()
        val addresses = Robolectric.buildActivity(AddressListActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // The list is ready once its progress view hides.
        waitUntil { !addresses.findViewById<View>(R.id.address_list_progress).isShown }
        return addresses
    }

    private fun form(activity: AddressListActivity): View = activity.findViewById(R.id.address_details_fields)

    private fun listTexts(activity: AddressListActivity): List<String> {
        layout(activity)
        // Reads the texts of every attached row in the address list.
        return texts(activity.findViewById<RecyclerView>(R.id.address_list_recycler))
    }

    @Test
    fun anAddressAddedShowsInTheListAndOneWithoutARequiredFieldIsRefused() {
        val addresses = openAddresses()
        // A new client has no addresses, so the empty state shows.
        assertTrue(addresses.findViewById<View>(R.id.address_list_empty).isShown)
        addresses.findViewById<View>(R.id.address_list_add).performClick()
        idle()
        // A new address starts with the Home type and the Seimsky district already filled in.
        assertEquals("Home", input(form(addresses), "Address type").getTextValue())
        assertEquals("Seimsky", input(form(addresses), "District").getTextValue())
        input(form(addresses), "Address name").editView.setText("My flat")
        input(form(addresses), "Street").editView.setText("Lenina")
        input(form(addresses), "Apartment").editView.setText("12")
        addresses.findViewById<View>(R.id.address_details_button).performClick()
        // Missing required fields are named in the dialog. Here only House is missing, and nothing
        // reaches the backend.
        assertEquals("Fill in: House", message(latestDialog()))
        assertTrue(send(AddressesRequest()).getOrThrow().addresses.isEmpty())

        input(form(addresses), "House").editView.setText("5")
        addresses.findViewById<View>(R.id.address_details_button).performClick()
        waitUntil { listTexts(addresses).isNotEmpty() }
        // A row shows the address name and then "street, house, apartment".
        assertEquals(listOf("My flat", "Lenina, 5, 12"), listTexts(addresses))
        val saved = send(AddressesRequest()).getOrThrow().addresses.single()
        // The stored address keeps both the district's id and its name.
        assertEquals(12, saved.districtId)
        assertEquals("Seimsky", saved.districtName)
        assertFalse(addresses.findViewById<View>(R.id.address_list_empty).isShown)
    }

    @Test
    fun anEditedAddressIsSavedInItsPlace() {
        val addresses = openAddresses()
        addresses.findViewById<View>(R.id.address_list_add).performClick()
        idle()
        input(form(addresses), "Address name").editView.setText("Work")
        input(form(addresses), "Address type").performClick()
        // Picks the hotel type by its position in the enum, through the picker dialog shown on the
        // activity's fragment manager.
        pick(addresses.supportFragmentManager, AddressType.HOTEL.ordinal)
        idle()
        input(form(addresses), "Street").editView.setText("Radishcheva")
        input(form(addresses), "House").editView.setText("1")
        addresses.findViewById<View>(R.id.address_details_button).performClick()
        waitUntil { listTexts(addresses).isNotEmpty() }

        // Tapping a saved row reopens the form filled with that address.
        addresses.findViewById<RecyclerView>(R.id.address_list_recycler).getChildAt(0).performClick()
        idle()
        assertEquals("Radishcheva", input(form(addresses), "Street").getTextValue())
        input(form(addresses), "House").editView.setText("3")
        addresses.findViewById<View>(R.id.address_details_button).performClick()
        waitUntil { listTexts(addresses).contains("Radishcheva, 3") }
        // single() checks that the edit replaced the address rather than adding a second one.
        val saved = send(AddressesRequest()).getOrThrow().addresses.single()
        assertEquals("3", saved.home)
        // The type saved earlier is kept when only the house changes.
        assertEquals("the type left alone stays", AddressType.HOTEL, saved.type)
    }

    /** The bonus history the profile's balance row opens. */
    private fun openBonuses(): BonusesActivity {
        val main = openProfile("Fedor")
        input(profile(main), "Bonus balance").performClick()
        // The bonus activity is built from the intent that the balance row started.
        return Robolectric.buildActivity(BonusesActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    }

    @Test
    fun theBonusHistoryPagesAsTheListScrolls() {
        val bonuses = openBonuses()
        val list = bonuses.findViewById<RecyclerView>(R.id.bonusesRecycler)
        val adapter = list.adapter as BonusesAdapter
        // The first page holds 10 reports.
        waitUntil { adapter.items.size == 10 }
        // The adapter reports one item more than it holds while a further page is expected.
        assertEquals(11, adapter.itemCount)
        layout(bonuses)
        // Scrolling to the extra position at the end triggers the next page to load.
        list.scrollToPosition(10)
        layout(bonuses)
        waitUntil { adapter.items.size == 14 }
        // Once the last 4 reports arrive, the item count equals the number of reports, so the
        // extra position is gone.
        assertEquals(14, adapter.itemCount)
        // The ids must not repeat, so no page was appended twice.
        assertEquals(adapter.items.map { it.id }.distinct(), adapter.items.map { it.id })
        assertEquals("Bonus for order No. 112", adapter.items.first().description)
        assertEquals("Bonus for signing up", adapter.items.last().description)
    }

    @Test
    fun aRowBoundToAnotherReportStopsTheCountdownsOfTheOneBefore() {
        val bonuses = openBonuses()
        val list = bonuses.findViewById<RecyclerView>(R.id.bonusesRecycler)
        waitUntil { list.adapter!!.itemCount > 0 }
        layout(bonuses)
        val row = list.getChildAt(0) as BonusItemView
        val soon = Date(System.currentTimeMillis() + 10_000)
        // A report whose dates fall 10 seconds away, so its row's countdowns would still be
        // ticking.
        row.bindReport(BonusReport("a", null, soon, soon, 100.0, 0.0, null, "Soon"))
        // Rebinding to a report due in 5 days (5 × 86,400,000 ms) with no expiry date.
        row.bindReport(BonusReport("b", null, Date(System.currentTimeMillis() + 5 * 86_400_000L), null, 100.0, 0.0, null, "Later"))
        // Two seconds pass so that any leftover countdown from the first report would have ticked
        // and overwritten the texts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val available = row.findViewById<IconDateTextView>(R.id.item_bonus_date_available).text.toString()
        // The row shows the second report's availability text, and the first report's countdown is
        // gone.
        assertTrue(available, available.startsWith("Available from "))
        assertEquals("No expiry date", row.findViewById<IconDateTextView>(R.id.item_bonus_date_expire).text.toString())
    }

    @Test
    fun withoutInternetTheHistoryShowsTheErrorDialogAndTheEmptyState() {
        val backend = backend()
        val main = openProfile("Galina")
        input(profile(main), "Bonus balance").performClick()
        // The backend goes down after the row is tapped but before the bonus activity is built, so
        // its first load fails.
        backend.setAvailable(false)
        try {
            val bonuses = Robolectric.buildActivity(BonusesActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
            waitUntil { bonuses.findViewById<View>(R.id.bonusesEmpty).isShown }
            assertEquals(App.instance.getString(R.string.error_loading_bonuses), message(latestDialog()))
            // The progress view hides after the failure and does not keep spinning.
            assertFalse(bonuses.findViewById<View>(R.id.bonusesProgressView).isShown)
        } finally {
            backend.setAvailable(true)
        }
    }

    @Test
    fun onlyPasswordFieldsGetTheVisibilityToggle() {
        val field = TextInputView(ContextThemeWrapper(App.instance, R.style.AppTheme))
        field.applyInputType(com.norneno.presentation.base.view.inputView.InputType.EDIT)
        // A URI text type, which is not a password type.
        val type = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI
        field.setInputTypeEdit(type)
        field.editView.setText("pizza.example")
        val toggle = field.findViewById<View>(R.id.text_input_icon)
        // The visibility toggle stays hidden for a field that is not a password.
        assertFalse(toggle.isShown)
        toggle.performClick()
        // Even a forced click on the toggle leaves the input type as it was.
        assertEquals(type, field.editView.inputType)
    }

    @Test
    fun theBirthdayDaysFollowTheMonthAndTheYear() {
        // maxYear caps the year wheel at 2024.
        val picker = DateWheelPickerView(App.instance).apply { maxYear = 2024 }
        // Calls the wheel's private setValueInternal through reflection to turn it to a position,
        // as a scroll would.
        fun turn(id: Int, position: Int) = ReflectionHelpers.callInstanceMethod<Unit>(picker.findViewById<WheelPicker>(id), "setValueInternal",
            ClassParameter.from(Int::class.javaPrimitiveType, position), ClassParameter.from(Boolean::class.javaPrimitiveType, true))
        // The month wheel is turned away from January first, so that setDate below has to move it
        // back.
        turn(R.id.customDateTimeMonth, 1)
        picker.setDate("2024-01-31")
        // January 31 is kept as given.
        assertEquals("2024-01-31", picker.date)
        picker.setDate("2024-02-29")
        // With maxYear 2024, position 99 is 2023 here. February 29 does not exist in 2023.
        turn(R.id.customDateTimeYear, 99)
        // The day is clamped to February's last day, 28, in the non-leap year.
        assertEquals("2023-02-28", picker.date)
    }
}
