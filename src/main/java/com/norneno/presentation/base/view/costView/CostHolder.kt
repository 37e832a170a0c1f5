package com.norneno.presentation.base.view.costView

import androidx.annotation.CallSuper

/*
* Интерфейс для классов с которыми связана логика цен
* */
interface CostHolder {
    /**
     * Получить цену через тег
     */
    fun getCostTag(): Any?

    /**
     * Установить цену в виде целого числа
     */
    @CallSuper
    fun setCost(cost: Int) {
        // Stores the raw cost as the tag so getCostTag can return it. Overrides must call super.
        setCostTag(cost)
    }

    /**
     * Установить цену в виде числа с плавающей точкой
     */
    @CallSuper
    fun setCost(cost: Double) {
        setCostTag(cost)
    }

    /**
     * Установить цену в виде тега
     */
    fun setCostTag(tag: Any?)
}
