package com.norneno.data.dto.history

import com.google.gson.u.c_2
import java.io.Serializable
import java.util.Date

/**
 * Both fields are nullable, so code reading actions must tolerate entries lacking a date or
 * status.
 */
data class OrderAction(
    @c_2("date") val date: Date?,
    @c_2("status") val status: String?
) : Serializable
