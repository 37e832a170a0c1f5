/*
 * Serializable holder for an optional list of work-time periods.
 */
package com.norneno.data.dto.about

import com.norneno.data.dto.delivery.TimePeriod
import java.io.Serializable

data class AboutWorkTime(
    val days: List<TimePeriod>?)
    : Serializable
