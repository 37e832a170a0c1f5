package com.norneno.presentation.base.view.inputView

/**
 * Слушатель изменений значения в поле ввода
 */
interface InputListener {
    /**
     * Коллбэк, вызываемый при изменении значения в поле ввода
     * @param value Новое значение
     * @param index Позиция значения в списке
     */
    fun onValueChanged(value: String, index: Int)
}
