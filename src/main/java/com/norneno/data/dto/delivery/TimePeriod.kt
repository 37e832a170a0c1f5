package com.norneno.data.dto.delivery

import android.text.format.DateUtils
import com.norneno.domain.time.TimeFormat

import java.io.Serializable

/**
 * Период времени
 * @property period Период времени в формате "10:00 - 19:00"
 */
data class TimePeriod(val period: String) : Serializable {

    /**
     * Начало периода в виде точки отсчета в миллисекундах
     */
    val begin: Long by lazy {
        // Empty and "-" both give 0, which isDayOff treats as a day off.
        if (period.isNotEmpty() && period != EMPTY_PERIOD) {
            val time = period.split(TIME_DELIMITERS)[0]
            TimeFormat.toMillis(time)
        }
        else {
            EMPTY_TIME
        }
    }

    /**
     * Конец периода в виде точки отсчета в миллисекундах
     */
    val end: Long by lazy {
        if (period.isNotEmpty() && period != EMPTY_PERIOD) {
            // The dash may stand with or without spaces around it; toMillis trims them.
            val time = period.split(TIME_DELIMITERS)[1]
            TimeFormat.toMillis(time)
        }
        else {
            EMPTY_TIME
        }
    }

    /**
     * Проверка на интервал времени 24/7
     * @return возвращает "да", если режим все время, иначе "нет"
     */
    fun isAllDay(): Boolean {
        // ALL_DAY has no spaces around the dash; it is checked first.
        return period == ALL_DAY || begin == START_ALL_DAY && end == END_ALL_DAY
    }

    /**
     * Проверка на выходной день
     * @return возвращает "да", если день выходной, иначе "нет"
     */
    fun isDayOff(): Boolean = (begin == EMPTY_TIME && end == EMPTY_TIME) || period == EMPTY_PERIOD

    override fun toString(): String = period

    companion object {
        private const val EMPTY_PERIOD = "-"
        private const val ALL_DAY = "00:00-23:59"
        private const val TIME_DELIMITERS = "-"
        private const val EMPTY_TIME = 0L
        private const val START_ALL_DAY = 0L
        /**
         * 23:59 as millis from midnight: 86 400 000 - 60 000 = 86 340 000.
         */
        private const val END_ALL_DAY = DateUtils.DAY_IN_MILLIS - DateUtils.MINUTE_IN_MILLIS
    }
}
