package com.norneno.presentation.base.view.costView

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.AttrRes
import app.core.data.storage.AppConfig
import app.core.utils.formatCost
import app.core.utils.formatWhole
import app.core.utils.isWhole
import com.norneno.presentation.base.view.base.BaseTextView

/**
 * Класс вью для имплементации показа цены и количества
 */
class CostTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : BaseTextView(context, attrs, defStyleAttr), CostHolder {
    private var stringPattern: String? = null // костомное форматирование для цены
    var currentCartItemCost: Double = .0
    var currentCartItemCount: Int = 0
    var currentCartFullCost: Double = .0

    override fun getCostTag(): Any? {
        return tag
    }

    /**
     * Установка цены через тег
     */
    override fun setCost(cost: Int) {
        super.setCost(cost)
        text = formatIntCost(cost, 0)
    }

    override fun setCostTag(tag: Any?) {
        this.tag = tag
    }

    /**  Установка паттерна для кастомного форматирования цены
     * @param pattern строка формата, в которую подставляется цена
     */
    fun setStringPattern(pattern: String?) {
        stringPattern = pattern
    }

    /**
     * Метод установки цены позиции в корзине
     * @param itemCost - цена за 1 шт
     * @param count - количесво единиц товара
     * @param fullCost - полная цена за все товары
     * @param costFormat - параметр форматирования цены
     */
    fun setCartItem(itemCost: Double, count: Int, fullCost: Double, costFormat: Int = AppConfig.getCostFormat()) {
        currentCartItemCost = itemCost
        currentCartItemCount = count
        currentCartFullCost = fullCost
        // fullCost is shown as passed in and is not recomputed from itemCost * count.
        text = itemCost.formatCost(costFormat) + " * $count = " + fullCost.formatCost(costFormat)
    }

    // Целое значение выводится как Int
    override fun setCost(cost: Double) {
        super.setCost(cost)
        if (cost.isWhole()) {
            // A whole value such as 150.0 goes through setCost(Int), so the tag ends up as the Int
            // 150, not the Double.
            setCost(cost.toInt())
        }
        else {
            text = formatCostWithPattern(cost)
        }
    }

    /** Показать "цену за единицу" и "полную цену"
     * @param value - double
     * @param count - int
     */
    fun showCostForCount(value: Double, count: Int) {
        val formattedFullCost = formatCostWithPattern(value, count)
        text = value.formatCost() + " * $count = " + formattedFullCost
    }

    private fun formatCostWithPattern(cost: Double, quantity: Int = 0): String {
        return try {
            // A null stringPattern throws here and lands in the catch, so no pattern means the
            // standard formatCost output.
            String.format(stringPattern!!, if (quantity != 0) quantity * cost else cost)
        }
        catch (e: Exception) {
            // Стандартный формат
            (if (quantity != 0) quantity * cost else cost).formatCost()
        }
    }

    private fun formatIntCost(cost: Int, quantity: Int): String {
        return try {
            // The pattern receives a String, so it must use %s. A %d or %f pattern throws and the
            // standard formatInt output is used.
            String.format(stringPattern!!, cost.toString())
        }
        catch (e: Exception) {
            // Стандартный формат
            (if (quantity != 0) quantity * cost else cost).formatWhole()
        }
    }
}
