package com.norneno.data.dto.delivery

import java.io.Serializable

/**
 * Режим работы ресторана в день
 * @see WorkTime.days
 */
data class WorkTimeDay(val periods: List<TimePeriod>) : Serializable {
    /**
     * Gives e.g. "10:00 - 14:00, 15:00 - 19:00", since TimePeriod prints its raw period.
     */
    override fun toString(): String = periods.joinToString()
}
