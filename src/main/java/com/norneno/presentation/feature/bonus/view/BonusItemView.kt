/*
 * Shows one bonus report as a card. bindReport stores the report, fills the date, type and sums,
 * colours the remaining balance red when nothing is left or the report has expired and green
 * otherwise, and then renders the availability and expiry lines. Each of those lines is chosen
 * from the day count CountdownCalculator reports: a full date at three days or more, a time with
 * day-after-tomorrow or tomorrow text at two and one, a live countdown timer at zero, and a fixed
 * text otherwise. The two timers are cancelled on detach and rebuilt from the stored report on
 * attach, and a finished timer rebinds the same report so everything is recomputed.
 */
package com.norneno.presentation.feature.bonus.view

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.AttrRes
import app.core.ViewIds
import app.core.data.storage.AppState
import app.core.ui.common.view.timer.CountDownTimerWrapper
import app.core.utils.ResourceUtils
import app.core.utils.ViewUtils
import app.core.utils.formatCost
import app.core.utils.getColorCompat
import com.NorneNo.KurskMakPizza.R
import com.norneno.data.dto.bonuses.BonusReport
import com.norneno.domain.date.CalendarSource
import com.norneno.domain.date.DateFormatter
import com.norneno.domain.resources.BonusIconResolver
import com.norneno.presentation.base.view.IconDateTextView
import com.norneno.presentation.base.view.costView.CostTextView
import com.norneno.presentation.base.view.shadowRoundedView.ShadowRoundedView
import com.norneno.presentation.utils.CountdownCalculator

class BonusItemView @JvmOverloads constructor(context: Context,
                                              attrs: AttributeSet? = null,
                                              @AttrRes defStyleAttr: Int = 0) : ShadowRoundedView(context, attrs, defStyleAttr) {

    /**
     * Full-date format for countdowns of three days or more; timeFormat below gives hours and
     * minutes for the one- and two-day texts.
     */
    private val dateFormat: DateFormatter = DateFormatter.create()
    private val timeFormat: DateFormatter = DateFormatter("HH:mm")

    /**
     * At most one running timer per line: each update and start method cancels the previous timer
     * before replacing it.
     */
    private var availableTimer: CountDownTimerWrapper? = null
    private var expireTimer: CountDownTimerWrapper? = null
    /**
     * Kept so attach and timer finish can redraw the card; while null, the update methods return
     * early and both date checks fall back to their defaults.
     */
    private var report: BonusReport? = null

    private fun updateDateAvailable() {
        // A timer left from the report bound before would keep writing its countdown here.
        availableTimer?.cancel()
        val report = report ?: return
        val dateAvailable = report.dateAvailable

        if (dateAvailable == null) {
            ViewUtils.hide(findViewById<IconDateTextView>(ViewIds.itemBonusDateAvailable))
            return
        }

        // A date already reached is hidden as well, since isAvailable compares it with the current
        // time.
        if (isAvailable()) {
            ViewUtils.hide(findViewById<IconDateTextView>(ViewIds.itemBonusDateAvailable))
            return
        }

        ViewUtils.show(findViewById<IconDateTextView>(ViewIds.itemBonusDateAvailable))

        // Stays 0 if the callback is never invoked, which would select the timer branch below.
        var countdownDays = 0

        CountdownCalculator.calculateFromDate(dateAvailable) { days ->
            countdownDays = days
        }

        // Example: 5 days away shows the full date in bonus_available_in; Int.MAX_VALUE is
        // excluded by until and falls through to the else branch.
        if (countdownDays in 3 until Int.MAX_VALUE) {
            val dateString = dateFormat.format(dateAvailable)
            val formattedDate = String.format(ResourceUtils.getString(R.string.bonus_available_in),
                                              dateString)
            findViewById<IconDateTextView>(ViewIds.itemBonusDateAvailable).text = formattedDate

        } else if (countdownDays == 2) {
            val timeString = timeFormat.format(dateAvailable)
            val formattedDate = String.format(ResourceUtils.getString(R.string.bonus_available_after_tomorrow_in),
                                              timeString)
            findViewById<IconDateTextView>(ViewIds.itemBonusDateAvailable).text = formattedDate

        } else if (countdownDays == 1) {
            val timeString = timeFormat.format(dateAvailable)
            val formattedDate = String.format(ResourceUtils.getString(R.string.bonus_available_tomorrow_in),
                                              timeString)
            findViewById<IconDateTextView>(ViewIds.itemBonusDateAvailable).text = formattedDate

        } else if (countdownDays == 0) {
            // Less than a day left: the timer takes over this line and rewrites it on each tick.
            startAvailableTimer()

        } else {
            // Reached by negative day counts and by Int.MAX_VALUE, which show the plain
            // bonus_available text.
            findViewById<IconDateTextView>(ViewIds.itemBonusDateAvailable).setText(R.string.bonus_available)
        }
    }

    /**
     * Follows updateDateAvailable for the expiry line, but first checks two cases that show fixed
     * texts instead of a countdown.
     */
    private fun updateDateExpire() {
        expireTimer?.cancel()
        val report = report ?: return
        val dateExpire = report.dateExpire

        if (dateExpire == null) {
            findViewById<IconDateTextView>(ViewIds.itemBonusDateExpire).setText(R.string.bonus_indefinitely)
            return
        }

        // Example: sum 100 and sumExpended 100 leave 0, so bonus_spent is shown even though an
        // expiry date is set.
        if (report.sum - report.sumExpended <= 0) {
            findViewById<IconDateTextView>(ViewIds.itemBonusDateExpire).setText(R.string.bonus_spent)
            return
        }

        var countdownDays = 0

        CountdownCalculator.calculateFromDate(dateExpire) { days ->
            countdownDays = days
        }

        if (countdownDays in 3 until Int.MAX_VALUE) {
            val dateString = dateFormat.format(dateExpire)
            val formattedDate = String.format(ResourceUtils.getString(R.string.bonus_expire_in),
                                              dateString)
            findViewById<IconDateTextView>(ViewIds.itemBonusDateExpire).text = formattedDate

        } else if (countdownDays == 2) {
            val timeString = timeFormat.format(dateExpire)
            val formattedDate = String.format(ResourceUtils.getString(R.string.bonus_expire_after_tomorrow_in),
                                              timeString)
            findViewById<IconDateTextView>(ViewIds.itemBonusDateExpire).text = formattedDate

        } else if (countdownDays == 1) {
            val timeString = timeFormat.format(dateExpire)
            val formattedDate = String.format(ResourceUtils.getString(R.string.bonus_expire_tomorrow_in),
                                              timeString)
            findViewById<IconDateTextView>(ViewIds.itemBonusDateExpire).text = formattedDate

        } else if (countdownDays == 0) {
            startExpireTimer()
        } else {
            findViewById<IconDateTextView>(ViewIds.itemBonusDateExpire).setText(R.string.bonus_expire)
        }
    }

    /**
     * True without a report or without an availability date; otherwise true once that date is at
     * or before now.
     */
    private fun isAvailable(): Boolean {
        val report = report ?: return true
        val dateAvailable = report.dateAvailable ?: return true
        // The date is put into a calendar from CalendarSource and its epoch milliseconds are
        // compared with a fresh now(), so an equal instant counts as reached.
        val dateTime = CalendarSource.now().also { it.time = dateAvailable }
        return dateTime.timeInMillis <= CalendarSource.now().timeInMillis
    }

    /**
     * Opposite default to isAvailable: without a report or an expiry date nothing counts as
     * expired.
     */
    private fun isExpired(): Boolean {
        val report = report ?: return false
        val dateExpire = report.dateExpire ?: return false
        val dateTime = CalendarSource.now().also { it.time = dateExpire }
        return dateTime.timeInMillis <= CalendarSource.now().timeInMillis
    }

    private fun startAvailableTimer() {
        availableTimer?.cancel()

        val report = report
        val dateAvailable = report?.dateAvailable

        // Checked again at start so a date already reached hides the line instead of counting
        // down.
        if (dateAvailable == null || isAvailable()) {
            ViewUtils.hide(findViewById<IconDateTextView>(ViewIds.itemBonusDateAvailable))
            return
        }

        val timer = CountDownTimerWrapper(dateAvailable)
        timer.pattern = ResourceUtils.getString(R.string.bonus_available_from_timer)
        timer.setOnTick { text: String ->
            findViewById<IconDateTextView>(ViewIds.itemBonusDateAvailable).text = text
        }
        // Rebinding redraws the whole card; updateDateAvailable then finds the date reached and
        // hides the line.
        timer.setOnFinish {
            this.report?.let { bindReport(it) }
        }

        availableTimer = timer
        timer.start()
    }

    private fun startExpireTimer() {
        expireTimer?.cancel()

        val report = report
        val dateExpire = report?.dateExpire

        // An expiry already passed shows the plain bonus_expire text instead of a timer.
        if (dateExpire == null || isExpired()) {
            findViewById<IconDateTextView>(ViewIds.itemBonusDateExpire).setText(R.string.bonus_expire)
            return
        }

        val timer = CountDownTimerWrapper(dateExpire)
        timer.pattern = ResourceUtils.getString(R.string.bonus_expire_from_timer)
        timer.setOnTick { text: String ->
            findViewById<IconDateTextView>(ViewIds.itemBonusDateExpire).text = text
        }
        // Rebinding after expiry recomputes the expiry line and, through isExpired, turns the
        // balance red.
        timer.setOnFinish {
            this.report?.let { bindReport(it) }
        }

        expireTimer = timer
        timer.start()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Rebuilds the timers cancelled on detach from the stored report; with no report bound
        // both calls return early.
        updateDateAvailable()
        updateDateExpire()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        expireTimer?.cancel()
        availableTimer?.cancel()
    }

    fun bindReport(report: BonusReport) {
        this.report = report

        findViewById<IconDateTextView>(ViewIds.itemBonusDate)
                .setDate(report.date)
        findViewById<CostTextView>(ViewIds.itemBonusCost)
                .text = (report.sum - report.sumExpended).formatCost()
        findViewById<CostTextView>(ViewIds.itemBonusCost)
                .setTextColor(context.getColorCompat(
                                                    when {
                                                        report.sum - report.sumExpended <= 0 -> {
                                                            R.color.pinkish_red
                                                        }
                                                        isExpired() -> {
                                                            R.color.pinkish_red
                                                        }
                                                        else -> {
                                                            R.color.pea_green
                                                        }
                                                    }))

        // The availability line is updated before the type and sums are set and the expiry line
        // after them; each update cancels only its own previous timer.
        updateDateAvailable()

        // The type icon depends on both the report type and the current theme settings.
        findViewById<IconDateTextView>(ViewIds.itemBonusType)
                .setIcon(BonusIconResolver.resolve(report.type,
                                                   AppState.themeSettings()))
        findViewById<IconDateTextView>(ViewIds.itemBonusType)
                .text = report.description
        findViewById<IconDateTextView>(ViewIds.itemBonusSum)
                .text = report.sum.formatCost()
        findViewById<IconDateTextView>(ViewIds.itemBonusSumExpended)
                .text = report.sumExpended.formatCost()

        updateDateExpire()
    }

}
