/*
 * Hosts OrderDetailsFragment for a single order id passed as an intent extra. start() launches it
 * from a fragment for a result, and onCreate closes the activity at once when the id is absent.
 */
package com.norneno.presentation.feature.history.activity

import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import app.core.ui.base.activity.BaseActivity
import core.app.ui.feature.history.details.OrderDetailsFragment

import com.NorneNo.KurskMakPizza.R

class HistoryOrderDetailsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_frame_layout)

        val orderId = intent.getStringExtra(EXTRA_ORDER)

        if (orderId == null) {
            finish()
        } else {
            // The extra key EXTRA_ORDER is reused as the fragment's argument key, so the fragment
            // reads the id under the same name.
            showFragment(OrderDetailsFragment.newInstance()) { putString(EXTRA_ORDER, orderId) }
        }
    }

    companion object {

        private const val EXTRA_ORDER = "EXTRA_ORDER"

        /**
         * A null orderId is still put into the intent; onCreate then finds no string extra and
         * finishes immediately.
         */
        fun start(from: Fragment, orderId: String?, requestCode: Int) {
            val intent = Intent(from.context, HistoryOrderDetailsActivity::class.java)
            intent.putExtra(EXTRA_ORDER, orderId)
            from.startActivityForResult(intent, requestCode)
        }
    }
}
