package com.norneno.data.dto.settings

/** How the restaurant takes orders now. */
enum class WorkState { CLOSED, OPEN, ONLY_PICKUP }

/** Orders are taken. */
val WorkState.isEnable: Boolean
    get() = this != WorkState.CLOSED

/** Orders are taken for pickup only. */
val WorkState.isOnlyWork: Boolean
    get() = this == WorkState.ONLY_PICKUP
