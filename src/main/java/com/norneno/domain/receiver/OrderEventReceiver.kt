/*
 * Sends and receives two app events, an order status change and a bonuses expiration notice, as
 * broadcasts identified by action strings. The companion sends them. An instance registered with
 * the filter from createIntentFilter turns each matching intent into a call to an overridable
 * hook.
 */
package com.norneno.domain.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

open class OrderEventReceiver : BroadcastReceiver() {

    companion object {

        /**
         * Sends the order status change broadcast.
         */
        fun sendOrderStatusChanged(context: Context) {
            val intent = Intent()
                .apply {
                    action = "com.norneno.CHANGE_STATUS_ORDER"
                }
            context.sendBroadcast(intent)
        }

        /**
         * Sends the bonuses expiration broadcast with the given message.
         */
        fun sendBonusesExpiration(context: Context, str: String?) {
            // A null message sends nothing, so this method never broadcasts the bonuses action
            // without a message extra.
            str?.let { message ->
                val intent = Intent()
                    .apply {
                        action = "com.norneno.BONUSES_EXPIRATION"
                        putExtra("KEY_MESSAGE", message)
                    }
                context.sendBroadcast(intent)
            }
        }
    }

    /**
     * These must match the strings used by the companion and onReceive, because createIntentFilter
     * registers only the actions listed here.
     */
    private val actions = listOf(
        "com.norneno.CHANGE_STATUS_ORDER",
        "com.norneno.BONUSES_EXPIRATION"
    )

    fun createIntentFilter(): IntentFilter {
        val filter = IntentFilter()
        for (action in actions) {
            filter.addAction(action)
        }
        return filter
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // Intents with a null or unlisted action are ignored, and a bonuses intent without a
        // message extra calls no hook.
        intent?.action?.let { action ->
            when (action) {
                "com.norneno.CHANGE_STATUS_ORDER" -> {
                    onOrderStatusChanged()
                }
                "com.norneno.BONUSES_EXPIRATION" -> {
                    intent.getStringExtra("KEY_MESSAGE")?.let(::onBonusesExpired)
                }
            }
        }
    }

    /**
     * The base versions throw, so a subclass registered for an action has to override the matching
     * hook.
     */
    open fun onOrderStatusChanged() {
        throw NullPointerException()
    }

    open fun onBonusesExpired(message: String) {
        throw NullPointerException()
    }
}
