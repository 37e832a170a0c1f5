package com.norneno.data.dto.leftmenu

/** The rows of the left menu: the header, the main screen's sections and the actions. */
enum class MenuTypeItem {
    HEADER, MENU, SALE, BASKET, ORDER_HISTORY, NOTIFICATION, PROFILE, FEEDBACK, ABOUT, LOCATION, PHONE, DEVELOPER_SETTINGS
}
