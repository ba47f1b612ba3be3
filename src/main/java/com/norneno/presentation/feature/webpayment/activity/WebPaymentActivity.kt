package com.norneno.presentation.feature.webpayment.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ProgressBar

import androidx.appcompat.widget.Toolbar

import by.NorneNo.MinskIpKlachekAn.R

import common.app.data.config.api.ApiConfig
import common.app.extensions.hide
import common.app.extensions.setVisible
import common.app.ui.base.activity.BaseActivity

import com.norneno.data.dto.payment.D3S
import com.norneno.data.dto.payment.UrlBack
import com.norneno.domain.di.component.ActivityInjector
import com.norneno.presentation.feature.webpayment.view.NorneNoWebView

class WebPaymentActivity : BaseActivity() {

    companion object Launcher {

        /**
         * Launches the screen that shows the payment page.
         * It uses the payment url with back url for card payment
         * and the 3DS data in case of google play.
         */

        /**
         * @param activity source to launch screen from
         * @param transactionId used in the payment url
         * @param back url to call after user finished payment
         * @param requestCode to use with onActivityResult
         */
        fun startCardPayment(activity: Activity, transactionId: Int, back: UrlBack, requestCode: Int) {

            // The page is built from the API base url, e.g. transaction 17 gives
            // "<base>payments/?transaction_id=17".
            val paymentUrl = "${ApiConfig.getBaseUrl()}payments/?transaction_id=$transactionId"

            val intent = Intent(activity, WebPaymentActivity::class.java)
            intent.putExtra("EXTRA_URL", paymentUrl)
            intent.putExtra("EXTRA_URL_BACK", back)

            activity.startActivityForResult(intent, requestCode)
        }

        /**
         * @param activity source to launch screen from
         * @param data 3DS data of the google play payment
         * @param requestCode to use with onActivityResult
         */
        fun startGooglePlayPayment(activity: Activity, data: D3S, requestCode: Int) {
            val intent = Intent(activity, WebPaymentActivity::class.java)
            intent.putExtra("EXTRA_3DS_GP", data)

            activity.startActivityForResult(intent, requestCode)
        }

    }

    /** Type of payment to use
     */
    private enum class PaymentType {
        GOOGLE_PLAY, CARD
    }

    private lateinit var progressBar: ProgressBar
    private lateinit var orderWebView: NorneNoWebView

    override fun inject(activityInjector: ActivityInjector) {
        activityInjector.inject(this)
    }

    /**
     * Covers the deprecated getSerializableExtra and getParcelableExtra calls below.
     */
    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val type = resolvePaymentType()

        // Views are only looked up when a payment type resolved, so the lateinit fields stay unset
        // otherwise and callbacks must not run.
        type?.let {
            setContentView(R.layout.web_payment_activity)

            val toolbar = findViewById<Toolbar>(R.id.web_payment_toolbar)
            toolbar.setNavigationOnClickListener {
                finish()
            }

            progressBar = findViewById(R.id.payment_progress_bar)
            orderWebView = findViewById(R.id.payment_d3s_view)

            when (type) {
                PaymentType.CARD -> loadCardPayment()
                PaymentType.GOOGLE_PLAY -> loadGooglePlayPayment()
            }
        }

    }

    private fun resolvePaymentType(): PaymentType? {
        // Card extras are checked first, so an intent carrying both card and 3DS extras opens the
        // card flow.
        val hasCardExtras = intent.hasExtra("EXTRA_URL") && intent.hasExtra("EXTRA_URL_BACK")
        if (hasCardExtras) return PaymentType.CARD

        val hasGooglePlayExtras = intent.hasExtra("EXTRA_3DS_GP")
        if (hasGooglePlayExtras) return PaymentType.GOOGLE_PLAY

        // Null means no known extras were passed; onCreate then sets no layout and loads nothing.
        return null
    }

    private fun loadCardPayment() {
        // A missing url becomes an empty string rather than failing here.
        val url: String = intent.getStringExtra("EXTRA_URL") ?: ""
        // The back url is read as Serializable while the 3DS data is read as Parcelable, matching
        // how each was put in the launcher.
        val back = intent.getSerializableExtra("EXTRA_URL_BACK") as UrlBack

        orderWebView.openCardPayment(url, back, WebViewCallback())
    }

    private fun loadGooglePlayPayment() {
        intent.getParcelableExtra<D3S>("EXTRA_3DS_GP")?.let {
            orderWebView.open3ds(it, WebViewCallback())
        }
    }

    private inner class WebViewCallback : NorneNoWebView.WebViewListener {
        override fun onPaymentFail() {
            finishWithFailure()
        }

        override fun onPaymentSuccess() {
            finishWithSuccess()
        }

        /**
         * Hides the bar even if the last progress update left it visible.
         */
        override fun onPageLoaded() {
            progressBar.hide()
        }

        override fun onProgressChanged(progress: Int) {
            // The bar shows only while loading is partway, e.g. 42 shows it, while 0 and 100 hide
            // it.
            progressBar.setVisible(progress in 1..99)
        }
    }
}
