package com.norneno.presentation.feature.webpayment.view

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.norneno.data.dto.payment.D3S
import com.norneno.data.dto.payment.UrlBack
import java.net.URLEncoder

/**
 * Shows a payment page and tells the listener how the payment ended: by the url the page goes
 * to, or by a failed load.
 */
class NorneNoWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {

    interface WebViewListener {
        fun onPaymentFail()
        fun onPaymentSuccess()
        fun onPageLoaded()
        fun onProgressChanged(progress: Int)
    }

    init {
        settings.javaScriptEnabled = true
    }

    /**
     * Loads the card payment page; going to back.success is a success, to back.fail a failure.
     */
    fun openCardPayment(url: String, back: UrlBack, listener: WebViewListener) {
        // The clients are set before loading, so the first page's events reach them.
        watch(back.success, back.fail, listener)
        loadUrl(url)
    }

    /**
     * Posts the 3-D Secure form to the acs url; going to the TermUrl is a success.
     */
    fun open3ds(d3s: D3S, listener: WebViewListener) {
        // There is no fail url, so a failure is known only by a failed load.
        watch(d3s.termUrl, null, listener)
        // Each value is URL-encoded, because postUrl sends the body as a form.
        val form = "PaReq=${encode(d3s.paReq)}&MD=${encode(d3s.md)}&TermUrl=${encode(d3s.termUrl)}"
        // After encoding the form is plain ASCII, so the charset used by toByteArray makes no
        // difference.
        postUrl(d3s.acsUrl, form.toByteArray())
    }

    private fun encode(value: String): String = URLEncoder.encode(value, "UTF-8")

    private fun watch(successUrl: String, failUrl: String?, listener: WebViewListener) {
        // Each watch replaces both clients, and with them the ended flag.
        webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                listener.onProgressChanged(newProgress)
            }
        }
        webViewClient = PaymentClient(successUrl, failUrl, listener)
    }

    /**
     * Reports the payment's end once: later pages and errors (e.g. of the back url itself) are
     * ignored.
     */
    private class PaymentClient(
        private val successUrl: String,
        private val failUrl: String?,
        private val listener: WebViewListener
    ) : WebViewClient() {

        /**
         * Belongs to one client, so a new openCardPayment or open3ds starts over.
         */
        private var ended = false

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            // Gateways may add parameters to the back url, so only its start is compared.
            when {
                // Success is checked before fail, so a url that matches both counts as a success.
                url.startsWith(successUrl) -> end(view) { listener.onPaymentSuccess() }
                failUrl != null && url.startsWith(failUrl) -> end(view) { listener.onPaymentFail() }
            }
        }

        override fun onPageFinished(view: WebView, url: String) {
            // This is not guarded by ended, so pages after the end still report.
            listener.onPageLoaded()
        }

        /**
         * The main page failed to load. Newer WebViews reach this through the request-based
         * onReceivedError for main-frame requests.
         */
        @Deprecated("Still the callback on API 21-22")
        override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
            // Any main-page load error ends the payment as failed, unless it has already ended.
            end(view) { listener.onPaymentFail() }
        }

        private fun end(view: WebView, report: () -> Unit) {
            if (ended) return
            ended = true
            // Stops the back url itself from loading.
            view.stopLoading()
            report()
        }
    }
}
