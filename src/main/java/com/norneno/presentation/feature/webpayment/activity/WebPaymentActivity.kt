/*
 * Hosts a payment page in a web view and reports the outcome to the caller that started it for a
 * result. The companion launchers put into the intent either a card page URL with its UrlBack
 * rules or a D3S payload. onCreate detects which extras are present, inflates the layout and hands
 * the data to the web view along with a callback. That callback shows and hides the progress bar
 * while pages load, and finishes the activity on success or failure.
 */
package com.norneno.presentation.feature.webpayment.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ProgressBar

import androidx.appcompat.widget.Toolbar

import app.core.data.storage.AppConfig
import app.core.utils.setVisible
import app.core.utils.show
import app.core.ui.base.activity.BaseActivity

import com.NorneNo.KurskMakPizza.R
import com.norneno.data.dto.payment.D3S
import com.norneno.data.dto.payment.UrlBack
import com.norneno.presentation.feature.webpayment.view.NorneNoWebView

class WebPaymentActivity : BaseActivity() {
    companion object Launcher {
        fun startCardPayment(
            activity: Activity,
            transactionId: Int,
            url: UrlBack,
            requestCode: Int
        ) {
            // This is plain concatenation with no separator added: with transactionId 42, the page
            // is the base URL followed directly by payments/?transaction_id=42.
            val paymentUrl = AppConfig.getBaseUrl() + "payments/?transaction_id=$transactionId"
            val intent = Intent(activity, WebPaymentActivity::class.java)
            intent.putExtra("EXTRA_URL", paymentUrl)
            intent.putExtra("EXTRA_URL_BACK", url)
            activity.startActivityForResult(intent, requestCode)
        }

        fun startGooglePlayPayment(
            activity: Activity,
            googlePlay: D3S,
            requestCode: Int
        ) {
            val intent = Intent(activity, WebPaymentActivity::class.java)
            intent.putExtra("EXTRA_3DS_GP", googlePlay)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    private enum class PaymentType {
        GOOGLE_PLAY,
        CARD
    }

    private lateinit var progressBar: ProgressBar
    private lateinit var orderWebView: NorneNoWebView

    /**
     * Card wins whenever both card extras are present, even if the D3S extra is also set. A single
     * card extra does not count as card and falls through to the D3S check.
     */
    private fun resolvePaymentType(): PaymentType? = when {
        intent.hasExtra("EXTRA_URL") && intent.hasExtra("EXTRA_URL_BACK") -> PaymentType.CARD
        intent.hasExtra("EXTRA_3DS_GP") -> PaymentType.GOOGLE_PLAY
        else -> null
    }

    private fun loadCardPayment() {
        val url = intent.getStringExtra("EXTRA_URL").orEmpty()
        val urlBack = intent.getSerializableExtra("EXTRA_URL_BACK") as UrlBack
        orderWebView.loadCardPage(url, urlBack, PaymentWebCallback())
    }

    private fun loadGooglePlayPayment() {
        val googlePlay = intent.getParcelableExtra<D3S>("EXTRA_3DS_GP")
        // If the D3S extra is missing, nothing is loaded and the page stays blank.
        googlePlay?.let { orderWebView.loadGooglePlay(it, PaymentWebCallback()) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no recognised extras, onCreate returns before the layout is inflated, so nothing is
        // shown or loaded.
        val paymentType = resolvePaymentType() ?: return

        setContentView(R.layout.web_payment_activity)

        findViewById<Toolbar>(R.id.web_payment_toolbar)
            .setNavigationOnClickListener { finish() }

        progressBar = findViewById(R.id.payment_progress_bar)
        orderWebView = findViewById(R.id.payment_d3s_view)

        when (paymentType) {
            PaymentType.CARD -> loadCardPayment()
            PaymentType.GOOGLE_PLAY -> loadGooglePlayPayment()
        }
    }

    private inner class PaymentWebCallback : NorneNoWebView.PaymentCallback {
        override fun onSuccess() {
            finishWithSuccess()
        }

        override fun onFailure() {
            finishWithFailure()
        }

        override fun onStart() {
            progressBar.show()
        }

        override fun onProgress(progress: Int) {
            // The bar is visible only while loading is partway through: a progress of 0 or 100
            // hides it, and 50 shows it.
            progressBar.setVisible(progress in 1..99)
        }
    }
}
