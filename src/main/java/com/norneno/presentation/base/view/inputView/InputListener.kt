package com.norneno.presentation.base.view.inputView

/**
 * Слушатель изменений значения в поле ввода
 */
interface InputListener {
    /**
     * Коллбэк, вызываемый при изменении значения в поле ввода
     * @param id Идентификатор поля ввода
     * @param value Новое значение
     */
    fun onValueChanged(value: String, id: Int)
}
