/*
 * Shows one cart entry as a list row and routes its count changes to a listener. bind stores the
 * item, listener and sum manager, then fills the image, name, weight, offers, count, price,
 * modifiers and condition notes. The plus and minus callbacks call the listener first and then
 * read the same cartItem again to redraw price and count, so the row changes only if the listener
 * updates that object. The price animates only when the holder is rebound to the same parameterId.
 * Free items show a free label and a delete control in place of the counter and price.
 */
package com.norneno.presentation.feature.basket.view

import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import app.core.data.storage.AppState
import app.core.utils.ResourceUtils
import app.core.utils.bindView
import app.core.utils.hide
import app.core.utils.setTextStyle
import app.core.utils.setVisible
import app.core.utils.show
import app.core.ui.animation.CostAnimator
import com.NorneNo.KurskMakPizza.R
import com.norneno.data.dto.cart.CartItem
import com.norneno.domain.managers.OfferValidator
import com.norneno.domain.managers.SumManager
import com.norneno.presentation.base.view.CounterView
import com.norneno.presentation.base.view.LoadingView
import com.norneno.presentation.base.view.WebImageView
import com.norneno.presentation.base.view.base.BaseTextView
import com.norneno.presentation.base.view.costView.CostTextView
import com.norneno.presentation.utils.DrawableFactory

/**
 * Холдер для позиции в списке корзины
 */
class BasketItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val context = itemView.context

    // region Views

    private val imageView by itemView.bindView<WebImageView>(R.id.basket_item_image)
    private val nameView by itemView.bindView<TextView>(R.id.basket_item_name)
    private val weightView by itemView.bindView<TextView>(R.id.basket_item_weight)
    private val modifierTitleView by itemView.bindView<TextView>(R.id.basket_item_modifier_title)
    private val modifierView by itemView.bindView<TextView>(R.id.history_details_modifier_name)
    private val countView by itemView.bindView<CounterView>(R.id.basket_item_count)
    private val deleteView by itemView.bindView<View>(R.id.basket_item_delete)
    private val costView by itemView.bindView<CostTextView>(R.id.basket_item_cost)
    private val costContainer by itemView.bindView<View>(R.id.basket_item_cost_container)
    private val freeView by itemView.bindView<TextView>(R.id.basket_item_free)
    private val notesContainer by itemView.bindView<ViewGroup>(R.id.basket_item_notes)
    private val salesView by itemView.bindView<TextView>(R.id.history_details_sales)

    // endregion

    private var priceAnimator: ValueAnimator? = null
    /**
     * Both are set only by bind, so a counter or delete click before the first bind throws on
     * these lateinit fields.
     */
    private lateinit var cartItem: CartItem
    private lateinit var sumManager: SumManager

    /**
     * Readable from outside but assigned only in bind, so each bind replaces the previous
     * listener.
     */
    var listener: BasketItemListener? = null
        private set

    init {
        // Each callback notifies the listener, then redraws the price with animation and the count
        // from the possibly updated cartItem.
        countView.listener = object : CounterView.CounterListener {
            override fun onMinusClick() {
                listener?.onCountDecreased(cartItem)
                updatePriceViews(true)
                updateCount()
            }

            override fun onPlusClick() {
                listener?.onCountIncreased(cartItem)
                updatePriceViews(true)
                updateCount()
            }
        }
        // Delete is visible only for free items, and it removes them through the same decrease
        // callback.
        deleteView.setOnClickListener { listener?.onCountDecreased(cartItem) }

        imageView.background = DrawableFactory.shadowDrawable(context)
    }

    fun bind(cartItem: CartItem, listener: BasketItemListener, sumManager: SumManager) {
        // Compares against the previously bound item before it is overwritten. A rebind of the
        // same parameterId, such as after a count change, animates the price from the old value. A
        // recycled holder showing a different item sets the price directly.
        val alreadyBound = ::cartItem.isInitialized && this.cartItem.parameterId == cartItem.parameterId
        this.cartItem = cartItem
        this.listener = listener
        this.sumManager = sumManager

        imageView.loadImage(cartItem.image, false, scaleType = ImageView.ScaleType.CENTER_CROP)
        nameView.text = cartItem.name
        weightView.text = cartItem.chosenParameter.getFullDescription()
        updateSpecialOffers()
        updateCount()
        updatePriceViews(alreadyBound)
        updateModifiers()
        updateConditions()
    }

    private fun updateModifiers() {
        val categoryModifiers = cartItem.chosenParameter.categoryModifiers
        // Merges the modifier lists of all categories, skipping null lists and modifiers with
        // count 0. The result is null when categoryModifiers is null, which the check below treats
        // as empty.
        val modifiers = categoryModifiers?.mapNotNull { it.modifiers }?.flatten()
                ?.filter { it.count > 0 }
        if (modifiers.isNullOrEmpty()) {
            modifierView.hide()
            modifierTitleView.hide()
        } else {
            modifierView.show()
            modifierTitleView.show()
            modifierView.text = with(StringBuilder()) {
                // Numbering starts at 1, and a newline goes only between entries, not after the
                // last.
                modifiers.forEachIndexed { index, modifier ->
                    append(modifier.modifierDescription(index + 1))
                    if (index < modifiers.lastIndex) {
                        append("\n")
                    }
                }
                this
            }
        }
    }

    private fun updateConditions() {
        val cartSettings = cartItem.cartSettings
        // Notes are cleared before the free check, so a recycled row never keeps notes from an
        // earlier item.
        notesContainer.removeAllViews()
        if (cartItem.isFreeItem) return
        // A bonus flag counts as met when it is true, when bonuses is null, or when bonuses are
        // disabled. For example, accrual=false with bonuses enabled makes this false and adds a
        // no-accrual note below.
        val noConditions = cartSettings.minimumSum && cartSettings.discount && cartSettings.freeDelivery
                && (cartItem.bonuses?.accrual != false || !AppState.isBonusesEnabled())
                && (cartItem.bonuses?.withdraw != false || !AppState.isBonusesEnabled())
        if (noConditions) return

        // The layout is a spacer, then a header line, then one line for each unmet condition,
        // checked in the same way as noConditions.
        notesContainer.addSpacer()
        notesContainer.addView(createTextFromRes(R.string.basket_item_node))
        if (!cartSettings.minimumSum) {
            notesContainer.addView(createTextFromRes(R.string.basket_item_minimum_sum))
        }
        if (!cartSettings.discount) {
            notesContainer.addView(createTextFromRes(R.string.basket_item_discount))
        }
        if (!cartSettings.freeDelivery) {
            notesContainer.addView(createTextFromRes(R.string.basket_item_free_delivery))
        }
        if (cartItem.bonuses?.accrual == false && AppState.isBonusesEnabled()) {
            notesContainer.addView(createTextFromRes(R.string.basket_item_no_bonus_accrual))
        }
        if (cartItem.bonuses?.withdraw == false && AppState.isBonusesEnabled()) {
            notesContainer.addView(createTextFromRes(R.string.basket_item_no_bonus_withdraw))
        }
    }

    private fun updateSpecialOffers() {
        val specialOffers = cartItem.specialOffers
        if (specialOffers.isEmpty()) {
            salesView.hide()
        } else {
            salesView.show()
            salesView.text = with(StringBuilder()) {
                specialOffers.forEachIndexed { index, offer ->
                    val offerText = OfferValidator.OfferFormatter.format(offer)
                    // Offers the formatter cannot turn into text are left out of the label.
                    if (offerText != null) {
                        append(offerText)
                        if (index < specialOffers.lastIndex) {
                            append("\n")
                        }
                    }
                }
                this
            }
        }
    }

    private fun updateCount() {
        countView.count = cartItem.count
    }

    private fun updatePriceViews(alreadyBound: Boolean) {
        // Exactly one of counter and delete is visible, depending on whether the item is free.
        countView.setVisible(!cartItem.isFreeItem)
        deleteView.setVisible(cartItem.isFreeItem)
        if (cartItem.isFreeItem) {
            freeView.show()
            costContainer.hide()
        } else {
            freeView.hide()
            costContainer.show()

            // Stops a running animation so that two animators never write to costView at the same
            // time.
            priceAnimator?.cancel()
            val totalPrice = sumManager.calculateItemSum(cartItem, false)
            if (alreadyBound) {
                priceAnimator = CostAnimator.PriceFormatter.animate(costView, totalPrice, cartItem)
            } else {
                // totalPrice is passed as the unit price and multiplied by count. For example, 250
                // with count 3 shows a line total of 750.
                costView.setCartItem(totalPrice, cartItem.count, totalPrice * cartItem.count)
            }
        }
    }

    /**
     * Adds a 1px-wide empty view with padding_little height to separate the notes from the content
     * above.
     */
    private fun ViewGroup.addSpacer() {
        this.addView(View(context).apply {
            val height = resources.getDimensionPixelSize(R.dimen.padding_little)
            layoutParams = ViewGroup.LayoutParams(1, height)
        })
    }

    private fun createTextFromRes(@StringRes resId: Int) = createTextView(ResourceUtils.getString(resId))

    /**
     * Builds one note line with the small regular text style.
     */
    private fun createTextView(text: String) = BaseTextView(context).apply {
        setTextStyle(R.style.TextView_Regular_MainColorText_10)
        this.text = text
    }

    /**
     * onCountDecreased also serves as the delete action for free items.
     */
    interface BasketItemListener {
        fun onSpecialOfferClicked(offerId: String, view: LoadingView)
        fun onCountIncreased(cartItem: CartItem)
        fun onCountDecreased(cartItem: CartItem)
    }
}
