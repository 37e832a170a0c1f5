package com.norneno.domain.menu

/** Ids of the categories the app adds to the menu; the server's ids are positive. */
const val CATEGORY_ID_RECOMMENDED = -1
const val CATEGORY_ID_POPULAR = -2
const val CATEGORY_ID_FAVORITES = -3
