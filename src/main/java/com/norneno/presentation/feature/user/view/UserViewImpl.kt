/*
 * Shows a client's profile as a list of titled rows inside a layout, with a toolbar menu item that
 * switches name and birthday between read-only and editable. showClient rebuilds the rows through
 * bindClient and buildFields, then picks out the name and birthday input views and records the
 * original values. The menu click handler checks the name when leaving edit mode and calls
 * saveListener only if name or birthday differ from those originals. The birthday is picked in a
 * lazily built dialog around a date wheel picker, which writes both the shown text and the raw
 * date into shared fields. setState only acts on the input views present when it runs.
 */
package com.norneno.presentation.feature.user.view

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.annotation.AttrRes
import androidx.appcompat.app.AlertDialog
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.core.ViewIds
import app.core.data.storage.AppState
import app.core.ui.base.dialog.button
import app.core.ui.base.dialog.negativeButton
import app.core.ui.base.dialog.positiveButton
import app.core.ui.base.dialog.showActionDialog
import app.core.ui.base.dialog.showDialog
import app.core.ui.common.titlelist.model.TitleListItemModel
import app.core.utils.ContextUtils
import app.core.utils.ResourceUtils
import app.core.utils.ViewUtils
import app.core.utils.formatCost
import app.core.utils.hideKeyboard
import app.core.utils.themeColor
import com.NorneNo.KurskMakPizza.R
import com.norneno.data.dto.Client
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.presentation.base.view.InputView
import com.norneno.presentation.base.view.PrimaryButtonView
import com.norneno.presentation.base.view.inputView.InputType
import com.norneno.presentation.base.view.titlelist.TitleListItem
import com.norneno.presentation.base.view.titlelist.TitleListView
import com.norneno.presentation.base.view.wheelPicker.DateWheelPickerView
import com.norneno.presentation.feature.address.activity.AddressListActivity
import com.norneno.presentation.feature.bonus.activity.BonusesActivity
import com.norneno.presentation.utils.PhoneMaskUtils
import java.util.Calendar

class UserViewImpl @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : UserView, RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * NONE shows the profile read-only; EDIT lets the name be typed and the birthday row open the
     * date picker.
     */
    enum class EditMode {
        NONE, EDIT
    }

    private var menuItem: MenuItem? = null
    private var nameView: InputView? = null
    private var birthdayView: InputView? = null
    /**
     * Raw birthday value as held by the client or set by the picker, kept apart from the formatted
     * text the birthday field shows; this is the value passed to saveListener.
     */
    private var birthday: String? = null

    /**
     * Baseline for change detection in the menu handler and for resetFields; set by bindClient and
     * captureOriginals.
     */
    private var originalName: String? = null
    private var originalBirthday: String? = null

    private var saveListener: ((name: String?, birthday : String?) -> Unit)? = null
    private var logoutListener: (() -> Unit)? = null

    private var state: EditMode = EditMode.NONE

    /**
     * Shared by the dialog and by the date conversions in buildFields and resetFields, so its
     * format rules apply to both.
     */
    private val wheelPicker = DateWheelPickerView(context).apply {
        val calendar = Calendar.getInstance()
        // Latest selectable birth year is eleven years before the current one
        maxYear = calendar.get(Calendar.YEAR) - 11
    }

    /**
     * Built once on first use and reused for later taps; only the positive button changes state,
     * so dismissing the dialog leaves both the field text and birthday as they were.
     */
    private val dateTimeDialog: AlertDialog by lazy {
        context.showDialog(
            ResourceUtils.getString(R.string.general_error_birthday),
            wheelPicker
        ) {
            positiveButton {
                val formattedValue = wheelPicker.formattedDate

                birthdayView?.setInputText(formattedValue)

                // The field gets the formatted date while birthday gets the picker's raw date,
                // since the save and change check compare raw values.
                birthday = wheelPicker.date

            }
        }
    }

    /**
     * The button and refresh layout are looked up by id here, so they must exist in the inflated
     * layout before this runs.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        findViewById<PrimaryButtonView>(ViewIds.userButton).text = ResourceUtils.getString(R.string.general_logout)

        findViewById<PrimaryButtonView>(ViewIds.userButton).setOnClickListener {
            logoutListener?.invoke()
        }

        findViewById<SwipeRefreshLayout>(ViewIds.userRefresh).setColorSchemeColors(context.themeColor(R.attr.colorAccent))
    }

    /**
     * Makes the current name text and raw birthday the new baseline, so the next change check and
     * resetFields compare against them rather than the values from the last showClient.
     */
    override fun captureOriginals() {
        originalName = nameView?.getTextValue()
        originalBirthday = birthday
    }

    private fun toggleState() {

        if (state == EditMode.NONE) {
            setState(EditMode.EDIT)
        } else {
            setState(EditMode.NONE)
        }
    }

    /**
     * Switching to NONE also clears the birthday click listener so the picker can no longer open;
     * switching to EDIT installs it again.
     */
    private fun setState(newState: EditMode) {
        state = newState

        val iconColor = context.themeColor(R.attr.colorToolbarMenuIcon)

        when (state) {
            EditMode.NONE -> {
                menuItem?.icon = ContextUtils.getTintedDrawable(context, R.drawable.ic_pencil, iconColor)

                nameView?.setInputViewType(InputType.TEXT)
                birthdayView?.setInputViewType(InputType.TEXT)
                birthdayView?.setInputClickListener(null)

            }

            EditMode.EDIT -> {
                nameView?.setInputViewType(InputType.EDIT)
                birthdayView?.setInputViewType(InputType.CLICK)

                menuItem?.icon = ContextUtils.getTintedDrawable(context, R.drawable.ic_done, iconColor)

                birthdayView?.setInputClickListener(View.OnClickListener {
                    dateTimeDialog.show()
                })

            }
        }
    }

    /**
     * The picker is preset only when a birth date exists; with a null date it keeps whatever date
     * it held before.
     */
    override fun showClient(client: Client?) {
        bindClient(client)

        client?.dateOfBirth?.also { date ->
            wheelPicker.setDate(date)
        }
    }

    /**
     * All views in the fields container are removed first, so repeated calls replace the list
     * instead of stacking it; a null client leaves the container empty and does not touch
     * nameView, birthdayView or the originals.
     */
    private fun bindClient(client: Client?) {
        findViewById<LinearLayout>(ViewIds.userFields).removeAllViews()

        client?.also {
            val listView = TitleListView(context)

            val fields = buildFields(client)

            listView.setTitleAndItems(null, fields)

            findViewById<LinearLayout>(ViewIds.userFields).addView(listView)

            val inputViews = listView.inputViews

            // Views are matched by model name; if buildFields produced no such row the reference
            // becomes null and later calls on it do nothing.
            nameView = inputViews.entries.firstOrNull { it.key.modelName == TextDataModelName.CLIENT_NAME }?.value

            birthdayView =
                inputViews.entries.firstOrNull { it.key.modelName == TextDataModelName.CLIENT_BIRTHDAY }?.value

            // Originals come from the client data, not from the field text, so edits made before a
            // rebind are discarded as a baseline.
            originalName = client.name

            originalBirthday = client.dateOfBirth

            birthday = client.dateOfBirth



            listView.clickListener = { modelName ->
                when (modelName) {
                    TextDataModelName.CLIENT_ADDRESSES -> {
                        context.startActivity(Intent(context, AddressListActivity::class.java))
                    }
                    TextDataModelName.CLIENT_REFERRAL_CODE -> {
                        // Any missing level of the bonus settings makes the amount 0.0, and a
                        // percent of 0.0 drops the percent sentence below.
                        val inviter = AppState.bonusesSettings()?.ruleSettings?.accrual?.referral?.inviter ?: 0.0
                        val invited = AppState.bonusesSettings()?.ruleSettings?.accrual?.referral?.invited ?: 0.0
                        val percent =
                            AppState.bonusesSettings()?.ruleSettings?.accrual?.referral?.percent ?: 0.0

                        val description = String.format(
                            ResourceUtils.getString(R.string.bonus_refferal_code_description),
                            inviter.formatCost(),
                            invited.formatCost()
                        )

                        // The percent part is only appended when a referral percent is set
                        val descriptionPercent = if (percent > 0) {
                            String.format(
                                ResourceUtils.getString(R.string.bonus_refferal_code_description_percent),
                                percent.formatCost(),
                                "%"
                            )
                        } else
                            null

                        // With description "A" and percent text "B" the dialog shows "A B";
                        // without a percent it shows only "A".
                        val message = if (descriptionPercent != null) "$description $descriptionPercent" else description

                        context.showActionDialog(message) {
                            it.button(R.string.general_copy_code) {
                                val clipTitle =
                                    String.format(
                                        ResourceUtils.getString(R.string.general_copy_code_title),
                                        ResourceUtils.getString(R.string.app_name)
                                    )

                                // Copies the raw promo code, not the phone-masked text shown in
                                // the row.
                                ContextUtils.copyToClipboard(context, clipTitle, client.promoCode)
                            }

                            it.negativeButton {}
                        }
                    }
                    TextDataModelName.CLIENT_BALANCE_BONUSES -> {
                        context.startActivity(Intent(context, BonusesActivity::class.java))
                    }
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * Ends with setState(NONE), so after a menu item is set the view always starts read-only with
     * the pencil icon.
     */
    override fun setMenuItem(menuItem: MenuItem?) {
        this.menuItem = menuItem

        menuItem?.setOnMenuItemClickListener {
            if (state == EditMode.EDIT) {
                val name = nameView?.getTextValue()
                val birthday = birthday

                // An empty or null name shows an error and returns before toggling, so the view
                // stays in edit mode for correction.
                if (name.isNullOrEmpty()) {
                    context.showDialog(R.string.auth_error_empty_name) {
                        positiveButton {}
                    }

                    return@setOnMenuItemClickListener true
                }

                // For example, editing the name from "Ann" back to "Ann" with the same birthday
                // saves nothing but still leaves edit mode.
                if (name != originalName || birthday != originalBirthday)
                    saveListener?.invoke(name, birthday)
            }

            hideKeyboard()

            // Runs for both states: a click in NONE enters EDIT, a click in EDIT that passed the
            // name check returns to NONE.
            toggleState()

            true
        }

        setState(EditMode.NONE)
    }

    /**
     * Restores the shown text from the originals; the birthday is converted to its display form
     * just as buildFields does.
     */
    override fun resetFields() {
        nameView?.setInputText(originalName)
        birthdayView?.setInputText(wheelPicker.convertToLocationDate(originalBirthday))
    }

    /**
     * When the swipe indicator is already spinning the central progress view is not shown, so only
     * one indicator appears.
     */
    override fun showProgress() {
        if (!findViewById<SwipeRefreshLayout>(ViewIds.userRefresh).isRefreshing)
            ViewUtils.show(findViewById<View>(ViewIds.userProgressView))
    }

    /**
     * Clears both indicators, whichever of them showProgress or the swipe gesture started.
     */
    override fun hideProgress() {
        if (findViewById<SwipeRefreshLayout>(ViewIds.userRefresh).isRefreshing)
            findViewById<SwipeRefreshLayout>(ViewIds.userRefresh).isRefreshing = false
        ViewUtils.hide(findViewById<View>(ViewIds.userProgressView))
    }

    override fun setSaveListener(listener: (name: String?, birthday : String?) -> Unit) {
        saveListener = listener
    }

    override fun setLogoutListener(listener: () -> Unit) {
        logoutListener = listener
    }

    /**
     * Rows are added in a fixed order: id, phone, name, birthday, optional gender, optional bonus
     * rows, then addresses. Gender appears only when set; the balance row appears only with
     * bonuses enabled and is clickable only when bonus details are enabled; the referral row needs
     * both bonuses and referral enabled; addresses always appear, without a value.
     */
    private fun buildFields(client: Client): List<TitleListItem> {
        val isUseBonus = AppState.isBonusesEnabled()
        val showPromo = AppState.isReferralEnabled()

        val fields = arrayListOf<TitleListItem>()

        fields.add(
            TitleListItemModel(
                TextDataModelName.CLIENT_USER_ID,
                ResourceUtils.getString(TextDataModelName.CLIENT_USER_ID.hintResId),
                client.userId
            )
        )

        fields.add(
            TitleListItemModel(
                TextDataModelName.CLIENT_PHONE,
                ResourceUtils.getString(TextDataModelName.CLIENT_PHONE.hintResId),
                client.phone
            )
        )

        fields.add(
            TitleListItemModel(
                TextDataModelName.CLIENT_NAME,
                ResourceUtils.getString(TextDataModelName.CLIENT_NAME.hintResId),
                client.name
            )
        )

        fields.add(
            TitleListItemModel(
                TextDataModelName.CLIENT_BIRTHDAY,
                ResourceUtils.getString(TextDataModelName.CLIENT_BIRTHDAY.hintResId),
                wheelPicker.convertToLocationDate(client.dateOfBirth)
            )
        )

        client.gender?.also {
            fields.add(
                TitleListItemModel(
                    TextDataModelName.CLIENT_GENDER,
                    ResourceUtils.getString(TextDataModelName.CLIENT_GENDER.hintResId),
                    ResourceUtils.getString(it.hintRes)
                )
            )
        }

        if (isUseBonus) {
            val showBonusChart = AppState.isBonusesDetailsEnabled()

            fields.add(
                TitleListItemModel(
                    TextDataModelName.CLIENT_BALANCE_BONUSES,
                    ResourceUtils.getString(TextDataModelName.CLIENT_BALANCE_BONUSES.hintResId),
                    client.balance?.let { it.formatCost() },
                    inputType = if (showBonusChart) InputType.CLICK else InputType.TEXT
                )
            )
        }

        // Unlike the balance row, the referral row is always clickable once shown.
        if (isUseBonus && showPromo)
            fields.add(
                TitleListItemModel(
                    TextDataModelName.CLIENT_REFERRAL_CODE,
                    ResourceUtils.getString(TextDataModelName.CLIENT_REFERRAL_CODE.hintResId),
                    PhoneMaskUtils.formatPhone(client.promoCode),
                    InputType.CLICK
                )
            )

        fields.add(
            TitleListItemModel(
                TextDataModelName.CLIENT_ADDRESSES,
                ResourceUtils.getString(TextDataModelName.CLIENT_ADDRESSES.hintResId),
                null,
                InputType.CLICK
            )
        )

        return fields
    }

    /**
     * The given function runs on each swipe; hideProgress is what turns the swipe indicator off
     * again.
     */
    override fun setRefreshListener(function: () -> Unit) {
        findViewById<SwipeRefreshLayout>(ViewIds.userRefresh).setOnRefreshListener(function)
    }
}
