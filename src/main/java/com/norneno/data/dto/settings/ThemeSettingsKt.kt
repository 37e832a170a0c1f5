/*
 * Keeps the bold side-menu JSON key as a compile-time constant for reuse.
 */
@file:JvmName("ThemeSettingsKt")

package com.norneno.data.dto.settings

const val KEY_BOLD_MENU = "bold_text_in_side_menu"
