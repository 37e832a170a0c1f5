/*
 * Gson-mapped colours for the side menu and the main colour, kept as the strings received in the
 * JSON.
 */
package com.norneno.data.dto.settings

import com.google.gson.annotations.SerializedName

data class ColorScheme(
        @SerializedName("side_menu_background_color") val sideMenuBackgroundColor: String?,
        @SerializedName("side_menu_text_color") val sideMenuTextColor: String?,
        @SerializedName("main_color") val mainColor: String?
)
