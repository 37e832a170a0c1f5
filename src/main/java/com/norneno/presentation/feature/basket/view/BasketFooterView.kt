/*
 * Shows the basket's footer (item sum, delivery cost, discount, bonus payment, bonuses to be
 * earned, total, a pickup switch and a promo-code field) and writes the user's pickup and bonus
 * choices back into the basket. bind() must run first: it stores the managers that each update
 * method reads. refresh() then rebuilds every row from the CartManager through SumManager and
 * DiscountManager. onFinishInflate() wires the listeners once, and the bonus switch's listener
 * reads the basket, so it needs bind() to have run before it fires.
 */
package com.norneno.presentation.feature.basket.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.AttrRes

import promo.PromoCodeListener

import app.core.data.storage.AppConfig
import app.core.data.storage.AppState
import app.core.data.storage.AuthSettings
import app.core.ui.base.activity.BaseActivity
import app.core.utils.CostFormatter
import app.core.utils.ResourceUtils
import app.core.utils.ViewUtils
import app.core.utils.bindView
import app.core.utils.doAfterTextChanged
import app.core.utils.hideKeyboard
import app.core.ui.animation.CostAnimator

import com.NorneNo.KurskMakPizza.R
import com.norneno.data.dto.PickupMode
import com.norneno.data.dto.settings.isEnable
import com.norneno.data.dto.settings.isEnabled
import com.norneno.data.dto.settings.isOnlyWork
import com.norneno.domain.CartManager
import com.norneno.domain.managers.DeliveryManager
import com.norneno.domain.managers.DeliveryState
import com.norneno.domain.managers.DiscountManager
import com.norneno.domain.managers.OfferValidator
import com.norneno.domain.managers.SumManager
import com.norneno.presentation.base.view.base.BaseSwitchCompat
import com.norneno.presentation.base.view.costView.CostTextView
import com.norneno.presentation.feature.auth.activity.LoginActivity
import com.norneno.presentation.feature.main.activity.MainActivity
import com.norneno.presentation.utils.DrawableFactory

class BasketFooterView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, @AttrRes defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    private val discountGroup by bindView<View>(R.id.footer_basket_discount_group)
    private val deliveryGroup: View by bindView(R.id.footer_basket_delivery_group)
    private val pickupGroup: View by bindView(R.id.footer_basket_pickup_group)

    private val deliveryCostTextView: CostTextView by bindView(R.id.footer_basket_dost)
    private val sumTextView: CostTextView by bindView(R.id.footer_basket_sum)

    private val bonusView: View by bindView(R.id.footer_basket_bonus)
    private val bonusTextView: CostTextView by bindView(R.id.footer_basket_bonus_text)
    private val bonusCheckBox: BaseSwitchCompat by bindView(R.id.footer_basket_bonus_switch)

    private val totalTextView: CostTextView by bindView(R.id.footer_basket_total)
    private val discountTextView: CostTextView by bindView(R.id.footer_basket_discount)

    private val pickupSwitch: BaseSwitchCompat by bindView(R.id.footer_basket_pickup_switch)

    private val newBonusCountView: CostTextView by bindView(R.id.footer_basket_new_bonus_count)
    private val newBonusRegistration: TextView by bindView(R.id.footer_basket_registration)
    private val newBonusRegistrationView: View by bindView(R.id.footer_basket_registration_view)

    private val promoContainer: View by bindView(R.id.footer_basket_promo_container)
    private val promoCodeView: EditText by bindView(R.id.basket_promo_code_edit)
    private val promoCodeApply: ProgressView by bindView(R.id.basket_promo_code_apply)

    /**
     * Read once, at construction. In the layout editor it is forced to true and AppState is not
     * read.
     */
    private val bonusesEnabled = if (isInEditMode) true else AppState.isBonusesEnabled()
    private val bonusAccrualAllowed = AppState.isBonusAccrualAllowed()

    /**
     * Set only by bind(). Any update method that runs before bind() throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var basket: CartManager

    private lateinit var sumManager: SumManager

    private lateinit var discountManager: DiscountManager
    private lateinit var workManager: DeliveryState

    /**
     * Nullable, so a promo "done" click before bind() does nothing.
     */
    private var promo: PromoCodeListener? = null

    private lateinit var specialOfferManager: OfferValidator

    private val isPickupChecked: Boolean
        get() = pickupSwitch.isChecked

    /**
     * Not cached: each read asks sumManager again for the bonus amount the basket allows.
     */
    private val bonusToPay: Double
        get() = sumManager.getBonusToPay(basket)

    /**
     * The bonuses earned depend on whether bonuses are spent, so the pay amount is passed only
     * when the bonus switch is on, and 0.0 otherwise.
     */
    private val bonusesReturnFromOrder: Double
        get() = sumManager.getBonusesReturnFromOrder(basket, if (bonusCheckBox.isChecked) bonusToPay else 0.0)

    private val deliveryManager: DeliveryManager
        get() = workManager.getDeliveryManager()

    /**
     * All managers are assigned before updatePickupSwitch(), because it reads workManager and
     * basket. Then the switch's resulting state is pushed into the basket with setReady.
     */
    fun bind(basket: CartManager, workManager: DeliveryState, sumManager: SumManager, promoCodeListener: PromoCodeListener, offerValidator: OfferValidator) {
        promo = promoCodeListener
        this.sumManager = sumManager
        this.workManager = workManager
        this.basket = basket
        specialOfferManager = offerValidator
        updatePickupSwitch()
        basket.setReady(isPickupChecked, true)
    }

    /**
     * updatePickupView() runs before updateDeliveryView(), so the delivery row is decided from the
     * pickup switch after it has been synced with the basket.
     */
    fun refresh() {
        updateSumView()
        updatePickupView()
        updateTotalView()
        updateDeliveryView()
        updateDiscountView()
        updateBonusView()
        updateNewBonusRegistration()
        updatePromoContainer()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        discountManager = DiscountManager()

        promoContainer.background = DrawableFactory.pressedStrokeDrawable(context)

        // The apply button is enabled only for non-empty text and is dimmed to 0.4 alpha when
        // empty.
        promoCodeView.doAfterTextChanged {
            promoCodeApply.isEnabled = it.isNotEmpty()
            promoCodeApply.alpha = if (it.isNotEmpty()) 1.0f else 0.4f
        }
        // The trimmed code is handed to the listener together with the apply button. The field is
        // then cleared right away, whatever the result.
        promoCodeApply.doneClicked = {
            promoCodeView.hideKeyboard()
            promo?.apply(promoCodeView.text.toString().trim(), promoCodeApply)
            promoCodeView.setText("")
        }

        // The placeholder is filled with a newline, so the registration prompt breaks across two
        // lines.
        newBonusRegistration.text = String.format(ResourceUtils.getString(R.string.basket_register_for_bonuses), "\n")
        newBonusCountView.setStringPattern("%s " + AppConfig.getBonusText())
        // A literal "%s" is kept in the pattern so that CostTextView can insert the animated cost
        // into it later.
        bonusTextView.setStringPattern(String.format(ResourceUtils.getString(R.string.basket_pay_bonuses), "%s", AppConfig.getBonusText()))

        // Toggling bonuses stores the amount to spend (or 0.0) in the basket. It does not refresh
        // the other rows itself.
        bonusCheckBox.setOnCheckedChangeListener { _, _ -> basket.setTotal(if (bonusCheckBox.isChecked) bonusToPay else 0.0, true) }
        promoCodeView.onFocusChangeListener = FocusListener
    }

    private fun updatePickupSwitch() {
        // Pickup is forced when the store needs it and the work state is both enabled and "only
        // work".
        val isPickupAcceptedByMenu = workManager.getWorkState().isEnable && workManager.getWorkState().isOnlyWork
        if (AppState.pickupMode() === PickupMode.PICKUP) {
            pickupSwitch.isChecked = true
            pickupSwitch.isEnabled = (false)
            return
        } else if (workManager.isNeedForPickup() && isPickupAcceptedByMenu) {
            pickupSwitch.isChecked = true
            pickupSwitch.isEnabled = (false)
            return
        }
        pickupSwitch.isEnabled = (true)
        // Update without invoke listener
        pickupSwitch.setOnCheckedChangeListener(null)
        pickupSwitch.isChecked = basket.isReady()
        // Only switching pickup on notifies workManager. Both directions update the basket.
        pickupSwitch.setOnCheckedChangeListener { _, value ->
            if (value) {
                workManager.onPickupClicked()
            }
            basket.setReady(pickupSwitch.isChecked, true)
        }
    }

    private fun updateTotalView() {
        // Bonuses are deducted from the total only while the bonus switch is on.
        val total = sumManager.getTotal(basket, if (bonusCheckBox.isChecked) bonusToPay else 0.0)
        CostAnimator.animate(totalTextView, total)
    }

    private fun updateSumView() {
        val sum = sumManager.getSum(basket)
        CostAnimator.animate(sumTextView, sum)
    }

    private fun updatePickupView() {
        val settings = AppState.regionalSettings()
        // The regional settings may be null, and the isEnabled extension is called on the nullable
        // value.
        ViewUtils.setVisible(pickupGroup, settings?.pickupSettings.isEnabled)

        if (pickupGroup.visibility != View.VISIBLE) {
            return
        }

        // Sync pickupSwitch with the basket state
        if (pickupSwitch.isChecked != basket.isReady()) {
            // If updatePickupSwitch() attached its listener, this assignment fires it, and it
            // calls setReady again (plus onPickupClicked when it turns on).
            pickupSwitch.isChecked = (basket.isReady())
        }
    }

    private fun updateBonusView() {
        if (!bonusesEnabled) {
            ViewUtils.hide(bonusView)
            return
        }

        // Local copy, so the getter is computed once for both the visibility check and the
        // animation.
        val bonusToPay = bonusToPay
        val showBonuses = bonusToPay > 0

        ViewUtils.setVisible(bonusView, showBonuses)
        // This runs on every refresh, with false as the second argument. The bonus switch's own
        // listener passes true instead.
        basket.setTotal(if (bonusCheckBox.isChecked) bonusToPay else 0.0, false)

        if (showBonuses) {
            CostAnimator.animate(bonusTextView, bonusToPay)
        }
    }

    private fun updateDeliveryView() {
        // For example, when delivery is active and pickup is off, hideDelivery is false and the
        // row shows. If pickup is on, the row is hidden whatever the delivery state.
        val hideDelivery = !(deliveryManager.isDelivery() && !isPickupChecked)
        ViewUtils.setVisible(deliveryGroup, !hideDelivery)

        if (hideDelivery) {
            return
        }

        val deliveryCost = sumManager.getDelivery(basket, if (bonusCheckBox.isChecked) bonusToPay else 0.0)
        // A zero cost is shown as the "free" text rather than as a formatted amount.
        if (CostFormatter.isZero(deliveryCost)) {
            deliveryCostTextView.setText(ResourceUtils.getString(R.string.general_free))
        } else {
            deliveryCostTextView.setCost(deliveryCost)
        }
    }

    private fun updateDiscountView() {
        val discount = discountManager.getDiscount(basket, sumManager)
        // The group shows for any non-zero discount, but the amount is animated only when it is
        // positive.
        ViewUtils.setVisible(discountGroup, discount != 0.0)

        if (discount > 0) {
            CostAnimator.animate(discountTextView, discount)
        }
    }

    private fun updateNewBonusRegistration() {
        var showNewBonuses = true

        // && binds tighter than ||. The row is hidden if bonuses are disabled, or bonuses are
        // being spent while accrual is not allowed, or nothing would be earned.
        if (!bonusesEnabled || bonusCheckBox.isChecked && !bonusAccrualAllowed || bonusesReturnFromOrder <= 0) {
            showNewBonuses = false
        } else {
            val workSettings = AppState.getBonusesSettings()
            if (workSettings?.hideAccrual == true) {
                showNewBonuses = false
            }
        }

        ViewUtils.setVisible(newBonusRegistrationView, showNewBonuses)

        if (!showNewBonuses) {
            return
        }

        // The registration prompt and the tap-to-login action apply only to users who are not
        // authorized. The listener is cleared for authorized users.
        ViewUtils.setVisible(newBonusRegistration, !AuthSettings.isAuthorized())

        if (!AuthSettings.isAuthorized()) {
            newBonusRegistrationView.setOnClickListener { LoginActivity.start(context) }
        } else {
            newBonusRegistrationView.setOnClickListener(null)
        }
        CostAnimator.animate(newBonusCountView, bonusesReturnFromOrder)
    }

    private fun updatePromoContainer() {
        // Returns when bind() has not supplied the offer validator yet.
        if (!::specialOfferManager.isInitialized) {
            return
        }
        // True if any current special offer is a promo. A missing holder value or offer list
        // counts as false.
        val hasOffers = specialOfferManager.getOffersHolder().getCurrent()?.specialOffers?.any { offer -> offer.isPromo } ?: false
        val promoOffersUsed = basket.promoOffers.isNotEmpty()

        // The promo field shows only when promo offers exist and none has been applied to the
        // basket yet.
        ViewUtils.setVisible(promoContainer, hasOffers && !promoOffersUsed)
    }

    /**
     * A single stateless instance. It hides the keyboard when the promo field loses focus.
     */
    private object FocusListener : View.OnFocusChangeListener {
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            if (!hasFocus) {
                v.hideKeyboard()
            }
        }
    }
}
