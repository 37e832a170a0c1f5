/*
 * A list card that switches between a collapsed "write feedback" prompt and an expanded form
 * holding a text field, a photo slot, a positive/negative choice and an order label. The host
 * calls bind to hand over the two callbacks and the RecyclerView that the expand and collapse
 * animation runs on. It then calls setOrders to fill both the order label and the picker dialog.
 * showOrder is the only place that records the chosen order. The send button passes the text,
 * type, photo and order id to the send callback, and reset clears the text, photo and order and
 * collapses the form.
 */
package com.norneno.presentation.feature.feedback.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Handler
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.ChangeBounds
import androidx.transition.TransitionManager
import app.core.analytics.events.AnalyticsManager
import app.core.data.storage.AppConfig
import app.core.data.storage.AppState
import app.core.ui.base.dialog.negativeButton
import app.core.ui.base.dialog.positiveButton
import app.core.ui.base.dialog.showDialog
import app.core.ui.screen.feedback.state.FeedbackOrderStore
import app.core.ui.screen.main.Navigator
import app.core.utils.CollectionUtils
import app.core.utils.ContextUtils
import app.core.utils.CostFormatter
import app.core.utils.DialogUtils
import app.core.utils.ResourceUtils
import app.core.utils.ViewUtils
import app.core.utils.bindView
import app.core.utils.getColorCompat
import app.core.utils.maxLength
import app.core.utils.themeColor
import com.NorneNo.KurskMakPizza.R
import com.norneno.data.dto.feedback.FeedBackType
import com.norneno.data.dto.feedback.OrderFeedback
import com.norneno.data.dto.feedback.OrderFeedbackResponse
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.domain.date.DateFormatter
import com.sdsmdg.harjot.vectormaster.VectorMasterDrawable
import com.norneno.presentation.base.view.IconImageView
import com.norneno.presentation.base.view.LoadingView
import com.norneno.presentation.base.view.WebImageView
import com.norneno.presentation.base.view.shadowRoundedView.ShadowRoundedView
import com.norneno.presentation.utils.DrawableFactory
import java.io.File
import java.util.Date
import java.util.Locale

class SendFeedbackItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : ShadowRoundedView(context, attrs, defStyleAttr), LoadingView {

    /**
     * Collapsed prompt; feedbackContainer below is the expanded form, and animateMode and reset
     * keep just one of the two shown.
     */
    private val writeFeedbackContainer: View by bindView(R.id.item_write_feedback_container)
    private val writeFeedbackBonus: TextView by bindView(R.id.item_send_feedback_bonus)

    private val feedbackContainer: View by bindView(R.id.item_send_feedback_container)
    private val imageView: WebImageView by bindView(R.id.item_send_feedback_image)
    private val feedbackText: TextView by bindView(R.id.item_send_feedback_text)
    private val positiveButton: TextView by bindView(R.id.item_send_feedback_positive)
    private val negativeButton: TextView by bindView(R.id.item_send_feedback_negative)
    private val closeSend: IconImageView by bindView(R.id.item_send_feedback_close)
    private val selectOrder: TextView by bindView(R.id.item_send_feedback_select_order)
    private val selectOrderIcon: View by bindView(R.id.item_send_feedback_select_icon)
    private val selectOrderProgress: View by bindView(R.id.item_send_feedback_select_progress)
    private val sendButton: View by bindView(R.id.item_send_feedback_send)

    /**
     * Built on first use from the configured date pattern and the default locale; only showOrder
     * uses it.
     */
    private val dateFormat: DateFormatter by lazy { DateFormatter(AppConfig.getDatePattern(), Locale.getDefault()) }
    private val addPhotoDrawable: Drawable by lazy { ContextUtils.getDrawable(context, R.drawable.ic_add_photo)!! }
    private val peaGreenColor: Int by lazy { context.getColorCompat(R.color.pea_green) }
    private val pinkishRedColor: Int by lazy { context.getColorCompat(R.color.pinkish_red) }
    /**
     * Holds the delayed pending-order callback from bind; onDetachedFromWindow clears it.
     */
    private val handler = Handler()
    private val orderPicker = OrderFeedbackView(context)

    /**
     * Receives whether a photo is already attached when the image is tapped.
     */
    private var selectedListener: ((Boolean) -> Unit)? = null
    /**
     * Receives the text, the type or null, the photo or null, and the selected order id or null.
     */
    private var sendListener: ((String, FeedBackType?, File?, orderId: String?) -> Unit)? = null

    /**
     * The title reuses the order-label string with its ": %s" placeholder removed, and the
     * dialog's content is orderPicker.
     */
    private val orderDialog = DialogUtils.createDialog(context,
            ResourceUtils.getString(R.string.feedback_order_date).replace(": %s", ""), orderPicker)

    /**
     * Stays null until bind runs, and animateMode does nothing while it is null.
     */
    private var recyclerView: RecyclerView? = null
    private var photoFile: File? = null
    private var selectedOrder: OrderFeedback? = null

    /**
     * Choosing an order in the picker shows it on the label and closes the dialog.
     */
    init {
        orderPicker.setOrderFeedbackListener {
            showOrder(it)
            orderDialog.dismiss()
        }
    }

    /**
     * Dropping posted callbacks stops the pending-order action from running after the view has
     * left the window.
     */
    override fun onDetachedFromWindow() {
        ViewUtils.cancelTransitions(this)
        handler.removeCallbacksAndMessages(null)
        super.onDetachedFromWindow()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        setupTypeButtons()

        val colorEmpty05 = context.themeColor(R.attr.colorEmptyIconMainAlpha)
        selectOrder.background = DrawableFactory.stateBackgroundColor(context, colorEmpty05)
        feedbackText.background = DrawableFactory.pressedStrokeDrawable(context)

        // Limits the feedback text to 595 characters.
        feedbackText.maxLength(595)

        imageView.setDrawable(addPhotoDrawable)
        // The view reports only whether a photo exists, and the host then decides whether to pick
        // or replace one.
        imageView.setOnClickListener {
            selectedListener?.invoke(photoFile != null)
        }

        writeFeedbackContainer.setOnClickListener {
            AnalyticsManager.FeedbacksSendWrite()
            // Expands the form; this does nothing before bind because recyclerView is still null.
            animateMode(true)
        }

        sendButton.setOnClickListener {
            ViewUtils.cancelTransitions(it)

            // The type is null if neither button has been chosen, and the order id is null if no
            // order was shown.
            sendListener?.invoke(feedbackText.text.toString(), typeFeedBack, photoFile, selectedOrder?.id)
        }

        closeSend.setImageDrawable(closeIcon)
        closeSend.setOnClickListener {
            ViewUtils.cancelTransitions(it)
            animateMode(false)
        }

        updateBonusHint()
    }

    /**
     * Each read builds a new vector drawable and tints its named paths; a path missing from the
     * drawable is skipped through the safe calls.
     */
    private val closeIcon: Drawable
        get() {
            val close05 = context.themeColor(R.attr.colorEmptyIconMain)
            val close100 = context.themeColor(R.attr.colorIcon)

            val closeDrawable = VectorMasterDrawable(context, R.drawable.ic_close)
            closeDrawable.getPathModelByName("path_close_1")?.setFillColor(close100)
            closeDrawable.getPathModelByName("path_close_1")?.setStrokeColor(close05)
            closeDrawable.getPathModelByName("path_close_2")?.setFillColor(close05)
            return closeDrawable
        }

    /**
     * Positive is checked first, but the click handlers keep at most one button selected; the
     * result is null until the user taps one.
     */
    private val typeFeedBack: FeedBackType?
        get() = if (positiveButton.isSelected) FeedBackType.POSITIVE else if (negativeButton.isSelected) FeedBackType.NEGATIVE else null

    /**
     * Each button shows white text when selected and its accent color otherwise, and tapping one
     * deselects the other, so the pair works like radio buttons.
     */
    private fun setupTypeButtons() {
        with(DrawableFactory) {
            positiveButton.background = selectedStrokeStateDrawable(context, peaGreenColor)
            positiveButton.setTextColor(ColorStateList(
                    arrayOf(
                            intArrayOf(android.R.attr.state_selected),
                            intArrayOf()
                    ),
                    intArrayOf(Color.WHITE, peaGreenColor)
            ))
            positiveButton.setOnClickListener {
                positiveButton.isSelected = true
                negativeButton.isSelected = false
            }

            negativeButton.background = selectedStrokeStateDrawable(context, pinkishRedColor)
            negativeButton.setTextColor(ColorStateList(
                    arrayOf(
                            intArrayOf(android.R.attr.state_selected),
                            intArrayOf()
                    ),
                    intArrayOf(Color.WHITE, pinkishRedColor)
            ))
            negativeButton.setOnClickListener {
                negativeButton.isSelected = true
                positiveButton.isSelected = false
            }
        }

    }

    private fun updateBonusHint() {
        val bonusesEnable = AppState.isBonusesEnabled()
        val bonusSettings = AppState.bonusesSettings()

        // A missing settings chain falls back to -1.0, which hides the hint; for example, with
        // bonuses enabled an accrual of 50.0 shows the formatted 50, while 0 hides the hint.
        val feedbackBonus = bonusSettings?.ruleSettings?.accrual?.feedback ?: -1.0
        val showBonusHint = bonusesEnable && feedbackBonus > 0

        ViewUtils.setVisible(writeFeedbackBonus, showBonusHint)
        if (showBonusHint) writeFeedbackBonus.text = String.format(
            ResourceUtils.getString(R.string.bonus_send_feedback), CostFormatter.format(feedbackBonus))
    }


    /**
     * Loading only affects the progress view next to the order label.
     */
    override fun showLoading() {
        ViewUtils.show(selectOrderProgress)
    }

    override fun hideLoading() {
        ViewUtils.hide(selectOrderProgress)
    }


    /**
     * Collapses the form straight away, without a transition, and clears the text, photo and
     * order.
     */
    fun reset() {
        imageView.setDrawable(addPhotoDrawable)
        feedbackText.text = ""
        photoFile = null

        ViewUtils.hide(feedbackContainer)
        ViewUtils.show(writeFeedbackContainer)

        selectedOrder = null
        selectOrder.text = ResourceUtils.getString(R.string.feedback_select_order)
    }

    /**
     * A null file brings back the add-photo placeholder, while a file is loaded center-cropped
     * from its absolute path.
     */
    fun setPhoto(file: File?) {
        photoFile = file
        file?.let {
            imageView.loadImage(it.absolutePath, scaleType = ImageView.ScaleType.CENTER_CROP)
        } ?: run {
            imageView.setDrawable(addPhotoDrawable)
        }
    }

    fun bind(selectedListener: ((Boolean) -> Unit)?, sendListener: ((String, FeedBackType?, File?, orderId: String?) -> Unit)?, recyclerView: RecyclerView) {
        this.selectedListener = selectedListener
        this.sendListener = sendListener
        this.recyclerView = recyclerView

        // A pending order is consumed once: earlier posted callbacks are removed so a rebind does
        // not queue a second one, and after 250 ms the order is shown, the form expands and the
        // store is cleared.
        FeedbackOrderStore.pendingOrder()?.let { temp ->
            handler.removeCallbacksAndMessages(null)
            handler.postDelayed({
                showOrder(temp)
                animateMode(true)

                FeedbackOrderStore.savePendingOrder(null)
            }, 250)
        }
    }

    /**
     * The 225 ms ChangeBounds runs on the RecyclerView, so the surrounding items move smoothly as
     * this card changes height.
     */
    private fun animateMode(write: Boolean) {
        recyclerView ?: return

        val changeBounds = ChangeBounds()
        changeBounds.duration = 225
        if (write) {
            ViewUtils.hide(writeFeedbackContainer)
            ViewUtils.show(feedbackContainer)
        } else {
            ViewUtils.hide(feedbackContainer)
            ViewUtils.show(writeFeedbackContainer)
        }
        TransitionManager.beginDelayedTransition(recyclerView!!, changeBounds)
    }

    /**
     * There are three cases. With no orders, a tap offers to go to the menu. With one order, it is
     * preselected and the label is not clickable. With several, the order already chosen (the one
     * "Write feedback" opened the form for) stays, else the first is preselected, and a tap opens
     * the picker.
     */
    fun setOrders(orders: OrderFeedbackResponse?) {
        // The picker always gets the whole response, even when the label ends up not opening it.
        orderPicker.setResponse(orders)

        val orderList = orders?.items
        // A null or empty list leads here; the dialog's positive action opens the menu only if the
        // context implements Navigator, and otherwise it does nothing.
        if (CollectionUtils.isEmpty(orderList)) {
            selectOrder.text = ResourceUtils.getString(R.string.feedback_empty_order)
            selectOrder.setOnClickListener {
                context.showDialog(R.string.general_go_to_menu) {

                    positiveButton {
                        (this@SendFeedbackItemView.context as? Navigator)?.open(MenuTypeItem.MENU)
                    }
                    negativeButton {}
                }
            }
            selectOrder.gravity = Gravity.START or Gravity.CENTER_VERTICAL
            ViewUtils.hide(selectOrderIcon)
        } else if (orderList != null && orderList.size == 1) {
            showOrder(orderList.getOrNull(0))
            selectOrder.setOnClickListener(null)
            selectOrder.gravity = Gravity.CENTER
            ViewUtils.hide(selectOrderIcon)
        } else {
            // An earlier choice is matched by id in the new list; for example, a chosen "B" in [A,
            // B, C] stays B, but if it is missing, A is shown.
            showOrder(selectedOrder?.let { chosen -> orderList?.find { it.id == chosen.id } } ?: orderList?.getOrNull(0))
            selectOrder.setOnClickListener {
                orderDialog.show()
            }
            selectOrder.gravity = Gravity.START or Gravity.CENTER_VERTICAL
            ViewUtils.show(selectOrderIcon)
        }
    }

    /**
     * Null is ignored, so the previous selection and label stay; an order without a date is
     * labeled with the current date.
     */
    private fun showOrder(order: OrderFeedback?) {
        order ?: return
        selectedOrder = order
        selectOrder.text = String.format(ResourceUtils.getString(R.string.feedback_order_date),
            dateFormat.format(order.date ?: Date()))
    }
}
