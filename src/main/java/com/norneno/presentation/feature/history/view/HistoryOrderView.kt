package com.norneno.presentation.feature.history.view

import androidx.annotation.StringRes
import com.norneno.data.dto.history.Order
import com.norneno.presentation.base.view.ProgressView2

/**
 * View детального просмотра заказа.
 */
interface HistoryOrderView : ProgressView2 {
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
