/*
 * Checks OfferLoader and SpecialOfferManager against a server process started on a temporary
 * properties file; the first line the process prints is its base url. awaitMain is shared with
 * other tests: it pumps the Robolectric main looper until a getter gives a value. The test
 * compares which offers an update keeps and which error each offer takes. It then runs single
 * promo checks and a reset, and finally the behaviour once the server is gone.
 */
package com.norneno.domain.form

import android.os.Looper
import com.norneno.data.dto.location.*
import com.norneno.data.dto.specialOffers.SpecialOffer
import com.norneno.data.dto.specialOffers.SpecialOfferError.*
import com.norneno.domain.Basket
import com.norneno.domain.cache.*
import com.norneno.domain.exception.NoInternetException
import com.norneno.presentation.base.view.ProgressView
import common.app.data.config.api.ApiConfig
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * Polls for up to 30 seconds; on timeout the final get()!! throws, which fails the caller.
 */
fun <T> awaitMain(get: () -> T?): T {
    val end = System.currentTimeMillis() + 30000
    while (get() == null && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    return get()!!
}

@RunWith(RobolectricTestRunner::class)
class OfferLoaderTest {
    @Test
    fun offersTakeServerStates() {
        val data = File.createTempFile("api", ".properties")
        // In this data the client has one order and has used OLD; offer 1 has used its limit of 2,
        // and offer 2 is for a first purchase only.
        data.writeText("client.orders=1\nclient.usedCodes=OLD\noffer.1.limit=2\noffer.1.uses=2\noffer.2.firstPurchaseOnly=true")
        val server = ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/StubApiServer.java", "0", data.path).redirectErrorStream(true).start()
        val baseUrl = ApiConfig.baseUrl
        try {
            ApiConfig.baseUrl = server.inputStream.bufferedReader().readLine()
            val fresh = SpecialOffer(id = 4, promoCode = "NEW")
            val offers = listOf(SpecialOffer(id = 1, promoCode = "A"), SpecialOffer(id = 2), SpecialOffer(id = 3, promoCode = "OLD"), fresh)
            offers[0].setOfferPromoWork(true)
            val hours = "00:00-23:59"
            val context = OrderContext(Organization(1, "o", hours), DeliveryZone("z", 1), DeliveryInfo(hours, false, 0.0, 0.0))
            val loader = OfferLoader()
            val manager = SpecialOfferManager(Cart().apply { order = CartOrder(offers) }, PriceCalculator(context, OfferCalendar()), Basket(), loader)
            val update = { var valid: List<SpecialOffer>? = null; manager.updateOffers(0.0, true, false) { valid = it }; awaitMain { valid } }
            // Only the confirmed promo offer and the automatic one are asked about.
            val states = listOf(PROMO_COUNT, FIRST_PURCHASE, NONE, NONE)
            // Offer 1 is exhausted and offer 2 is barred by the earlier order, so only offers 3
            // and 4 are returned.
            assertEquals(listOf(offers[2], fresh), update())
            assertEquals(states, offers.map { it.onlineOfferError })

            var hidden = 0
            val progress = object : ProgressView {
                override fun showProgress() {}
                override fun hideProgress() { hidden++ }
            }
            val check = { offer: SpecialOffer ->
                var answer: Pair<Boolean, Throwable?>? = null
                loader.check(offer, progress) { works, e -> answer = works to e }
                awaitMain { answer }
            }
            assertEquals(true to null, check(fresh))
            assertEquals(false to null, check(offers[0]))
            // reset drops this pending check, so its callback, which would fail, never runs; by
            // this point hideProgress has been called once.
            loader.check(fresh, progress) { _, _ -> fail() }
            loader.reset()
            assertEquals(1, hidden)
            assertEquals(false to null, check(offers[2]))
            assertEquals(PROMO_REUSE, offers[2].onlineOfferError)

            // Once the process has exited, a check fails with NoInternetException. An update still
            // gives the same list and states as the first one, which drops the PROMO_REUSE set on
            // offer 3.
            server.destroy()
            server.waitFor()
            assertTrue(check(fresh).let { !it.first && it.second is NoInternetException })
            assertEquals(listOf(offers[2], fresh), update())
            assertEquals(states, offers.map { it.onlineOfferError })
        } finally {
            server.destroy()
            ApiConfig.baseUrl = baseUrl
        }
    }
}
