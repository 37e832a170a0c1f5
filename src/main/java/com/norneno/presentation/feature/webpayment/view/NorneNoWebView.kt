/*
 * A web view that runs a payment page and turns what happens there into PaymentCallback events.
 * The card flow stores a UrlBack and matches every navigation, page start and load error against
 * its success and fail substrings. The D3S flow registers a JavaScript bridge and loads the action
 * URL. When the check page finishes, it injects script that sends the first pre element's text
 * back through the bridge to be parsed as JSON. A loader has to be called first, because the
 * callback and match data stay null until then and each check does nothing on null.
 */
package com.norneno.presentation.feature.webpayment.view

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.util.AttributeSet
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.annotation.AttrRes

import app.core.utils.hideKeyboard

import com.norneno.data.dto.payment.D3S
import com.norneno.data.dto.payment.UrlBack
import com.norneno.domain.logging.AppLogger

import org.json.JSONObject

class NorneNoWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr) {

    private enum class PaymentMode { GOOGLE_PLAY, CARD }

    private var mode: PaymentMode = PaymentMode.CARD
    private var callback: PaymentCallback? = null
    private var urlBack: UrlBack? = null
    private var googlePlayData: D3S? = null

    init {
        setupWebView()
    }

    /**
     * Success substrings match ignoring case, while fail substrings below match case-sensitively.
     * A null urlBack or a null list gives false.
     */
    private fun matchesSuccessUrl(url: String): Boolean =
        urlBack?.success?.any { url.contains(it, ignoreCase = true) } ?: false

    private fun matchesFailUrl(url: String): Boolean =
        urlBack?.fail?.any { url.contains(it) } ?: false

    /**
     * Returns false once it has reported a match, which stops onPageStarted from calling super.
     * For example, a page starting at a URL that contains a fail substring fires onFailure and
     * returns false.
     */
    private fun handleUrl(url: String): Boolean = when {
        matchesSuccessUrl(url) -> {
            callback?.onSuccess()
            false
        }
        matchesFailUrl(url) -> {
            callback?.onFailure()
            false
        }
        else -> true
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        // JavaScript has to be enabled both for the payment pages and for the injected bridge
        // call.
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.databaseEnabled = true

        isFocusable = true
        isFocusableInTouchMode = true
        webViewClient = PaymentWebViewClient()
        webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                callback?.onProgress(newProgress)
            }
        }
    }

    fun loadCardPage(url: String, urlBack: UrlBack, callback: PaymentCallback?) {
        this.callback = callback
        this.urlBack = urlBack
        callback?.onStart()
        loadUrl(url)
    }

    fun loadGooglePlay(googlePlay: D3S, callback: PaymentCallback?) {
        this.callback = callback
        this.googlePlayData = googlePlay
        callback?.onStart()
        // Without an action URL, onStart has already fired but no page loads. The bridge name must
        // match the one used by the script in onPageFinished.
        googlePlay.url?.urlAction?.let { action ->
            addJavascriptInterface(JsBridge(), "D3SInterface")
            loadUrl(action)
        }
    }

    // Matches the JSON result against the configured success and fail fields
    private fun handleGooglePayResult(resolve: String) {
        hideKeyboard()
        try {
            val resolveObject = JSONObject(resolve)
            // JSONObject.get throws on a missing key, so a result without Success or Status ends
            // up in the catch block. The defaults only cover values of another type; for example,
            // Success given as a string becomes false.
            val success = resolveObject["Success"] as? Boolean ?: false
            val status = resolveObject["Status"] as? String ?: "AUTH_FAIL"
            // A rule matches when its success equals the result's and its status contains the
            // result's status, ignoring case. For example, a rule status of AUTH_OK_FINAL matches
            // a result of auth_ok. Success rules are checked first, and if neither list matches,
            // no callback fires.
            if (googlePlayData?.fields?.successFields?.any { it.success == success && it.status?.contains(status, ignoreCase = true) == true } == true) {
                callback?.onSuccess()
                return
            }
            if (googlePlayData?.fields?.failFields?.any { it.success == success && it.status?.contains(status, ignoreCase = true) == true } == true) {
                callback?.onFailure()
            }
        } catch (e: Exception) {
            AppLogger.log("Google Pay fail: ${e.message}")
        }
    }

    private inner class PaymentWebViewClient : WebViewClient() {

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest): Boolean {
            val url = request.url.toString()
            // Returning true stops the WebView from loading the success URL after it has been
            // reported. Other URLs get the default handling.
            return when {
                matchesSuccessUrl(url) -> {
                    callback?.onSuccess()
                    true
                }
                else -> super.shouldOverrideUrlLoading(view, request)
            }
        }

        override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean = when {
            matchesSuccessUrl(url) -> {
                callback?.onSuccess()
                true
            }
            else -> super.shouldOverrideUrlLoading(view, url)
        }

        override fun onPageStarted(view: WebView?, url: String, favicon: Bitmap?) {
            if (handleUrl(url)) {
                super.onPageStarted(view, url, favicon)
            }
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            url?.let {
                // On the check page, hand the result shown in <pre> to the JS bridge
                if (!googlePlayData?.url?.checkAction.isNullOrEmpty() && googlePlayData?.url?.checkAction?.contains(it) == true) {
                    loadUrl("javascript:D3SInterface.showPage(document.body.getElementsByTagName('pre')[0].innerHTML);")
                }
                super.onPageFinished(view, url)
            }
        }

        /**
         * A load error reports failure only when the failing URL matches a fail substring; all
         * other errors are ignored.
         */
        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String) {
            if (matchesFailUrl(failingUrl)) {
                callback?.onFailure()
            }
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        override fun onReceivedError(view: WebView?, request: WebResourceRequest, error: WebResourceError?) {
            val url = request.url.toString()
            if (matchesFailUrl(url)) {
                callback?.onFailure()
            }
        }
    }

    private inner class JsBridge {
        @JavascriptInterface
        fun showPage(html: String?) {
            // JavascriptInterface methods run off the main thread, so post moves the parsing and
            // the callbacks onto the view's UI thread. A null payload is dropped.
            html?.let { post { handleGooglePayResult(it) } }
        }
    }

    interface PaymentCallback {
        fun onStart()
        fun onProgress(status: Int)
        fun onSuccess()
        fun onFailure()
    }
}
