package com.norneno.presentation.feature.history.view

import androidx.annotation.StringRes
import com.norneno.data.dto.history.Order
import com.norneno.presentation.base.view.LoadingView

/**
 * View детального просмотра заказа.
 */
interface HistoryOrderView : LoadingView {
    /** Попросить отобразить заказ */
    fun showOrder(order: Order)

    /** Установить слушатель нажатия на кнопку "Повторить заказ" */
    fun setRepeatClick(listener: (() -> Unit))

    /** Установить слушатель нажатия кнопку "Написать отзыв" */
    fun setWriteFeedback(listener: (() -> Unit))

    /**
     * Shows a message given by a string resource id.
     */
    fun showMessage(@StringRes resId: Int)
}
