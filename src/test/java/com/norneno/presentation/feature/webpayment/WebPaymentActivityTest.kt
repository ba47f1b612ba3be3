/*
 * Checks the web payment screen by calling its WebView callbacks by hand: the shadow's
 * webViewClient and webChromeClient receive URLs, errors and progress values, and the result code
 * set before finishing is read back. PostShadow replaces postUrl on every WebView in these tests,
 * so the posted form body can be compared. open replays the intent that a start method records on
 * a plain caller into a fresh activity, replacing screen and web each time.
 */
package com.norneno.presentation.feature.webpayment

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.Toolbar
import by.NorneNo.MinskIpKlachekAn.R
import com.norneno.data.dto.payment.D3S
import com.norneno.data.dto.payment.UrlBack
import com.norneno.presentation.feature.webpayment.activity.WebPaymentActivity
import common.app.data.config.api.ApiConfig
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWebView

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WebPaymentActivityTest.PostShadow::class])
class WebPaymentActivityTest {

    /** Records postUrl (Robolectric drops it). */
    @Implements(WebView::class)
    class PostShadow : ShadowWebView() {
        var posted = ""

        @Implementation
        protected fun postUrl(url: String, data: ByteArray) {
            // Kotlin's String(ByteArray) decodes UTF-8; the body is plain ASCII once form-encoded.
            posted = "$url ${String(data)}"
        }
    }

    private lateinit var screen: WebPaymentActivity
    private lateinit var web: WebView

    private fun open(start: (Activity) -> Unit) {
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        start(caller)
        val intent = shadowOf(caller).nextStartedActivityForResult.intent
        screen = Robolectric.buildActivity(WebPaymentActivity::class.java, intent).setup().get()
        web = screen.findViewById(R.id.payment_d3s_view)
    }

    /**
     * Transaction 17, a success and a failure back URL, and request code 3.
     */
    private fun openCard() = open { WebPaymentActivity.startCardPayment(it, 17, UrlBack("https://s.t/ok", "https://s.t/no"), 3) }

    /** The result code after going to url, null while open. */
    private fun go(url: String): Int? {
        shadowOf(web).webViewClient.onPageStarted(web, url, null)
        // Only onPageStarted is fed, so the screen must decide to finish there; null means it
        // stayed open.
        return if (screen.isFinishing) shadowOf(screen).resultCode else null
    }

    @Test
    fun cardPaymentEndsAtBackUrlOrError() {
        openCard()
        // The card flow loads the base URL plus payments/, with transaction 17 as the query.
        assertEquals("${ApiConfig.getBaseUrl()}payments/?transaction_id=17", shadowOf(web).lastLoadedUrl)
        assertNull(go("https://b.t/f"))
        // The success URL with a query appended still gives RESULT_OK, so a URL need not equal the
        // back URL exactly.
        assertEquals(Activity.RESULT_OK, go("https://s.t/ok?o=1"))
        // A finished activity can't be reused, so each case opens a fresh one.
        openCard()
        assertEquals(Activity.RESULT_CANCELED, go("https://s.t/no"))
        openCard()
        @Suppress("DEPRECATION")
        shadowOf(web).webViewClient.onReceivedError(web, -2, "no host", "https://b.t")
        // Error -2 is WebViewClient.ERROR_HOST_LOOKUP, and it ends the payment as cancelled.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).resultCode)
    }

    @Test
    fun googlePlayPostsFormEndsAtTermUrl() {
        open { WebPaymentActivity.startGooglePlayPayment(it, D3S("https://acs.t/pa", "p r&1", "m=2", "https://s.t/term"), 4) }
        // Each field is form-encoded: the space becomes +, & becomes %26, = becomes %3D, and the
        // colon and slashes become %3A and %2F.
        assertEquals(
            "https://acs.t/pa PaReq=p+r%261&MD=m%3D2&TermUrl=https%3A%2F%2Fs.t%2Fterm",
            Shadow.extract<PostShadow>(web).posted,
        )
        // Reaching the ACS page keeps the screen open; only the term URL finishes it.
        assertNull(go("https://acs.t/pa"))
        assertEquals(Activity.RESULT_OK, go("https://s.t/term"))
    }

    @Test
    fun progressBarAndToolbar() {
        openCard()
        val bar = screen.findViewById<View>(R.id.payment_progress_bar)
        val chrome = shadowOf(web).webChromeClient
        val shown = listOf(42, 0, 42, 100).map { chrome.onProgressChanged(web, it); bar.visibility }
        // Progress 0 and 100 both hide the bar, and any value in between shows it again.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE), shown)
        chrome.onProgressChanged(web, 42)
        shadowOf(web).webViewClient.onPageFinished(web, "https://b.t/f")
        // Page finished hides the bar even with progress left at 42.
        assertEquals(View.GONE, bar.visibility)

        val toolbar = screen.findViewById<Toolbar>(R.id.web_payment_toolbar)
        (0 until toolbar.childCount).map(toolbar::getChildAt).first { it is ImageButton }.performClick()
        // The toolbar's first ImageButton child, its navigation button, finishes the screen.
        assertTrue(screen.isFinishing)
    }

    @Test
    fun noExtrasSetsNoLayout() {
        // Without extras the activity sets no content view, leaving the content frame empty.
        assertEquals(0, Robolectric.buildActivity(WebPaymentActivity::class.java).setup().get().findViewById<ViewGroup>(android.R.id.content).childCount)
    }
}
