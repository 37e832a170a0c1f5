/*
 * Gson maps a theme settings JSON object onto ThemeSettings, taking the bold-menu key name from
 * the shared KEY_BOLD_MENU constant.
 */
package com.norneno.data.dto.settings

import com.norneno.data.dto.ActivityField
import com.google.gson.annotations.SerializedName

/**
 * boldTextSideMenu and radiusBlur are non-null primitives, so a missing key leaves them false and
 * 0.
 */
data class ThemeSettings(
    @SerializedName("default_image") val defaultImage: String?,
    @SerializedName("background_image") val backgroundImage: String?,
    @SerializedName("field_of_activity") val fieldOfActivity: ActivityField?,
    @SerializedName(KEY_BOLD_MENU) val boldTextSideMenu: Boolean,
    @SerializedName("color_scheme") val colorScheme: ColorScheme?,
    @SerializedName("radius_blur") val radiusBlur: Int,
    @SerializedName("logo") val logoImage: String?,
    @SerializedName("name") val themeName: String?,
    @SerializedName("auto_change") val autoChangeTheme: Boolean?
)
