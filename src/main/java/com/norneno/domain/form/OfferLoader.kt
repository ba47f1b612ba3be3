package com.norneno.domain.form

import com.norneno.data.dto.specialOffers.SpecialOffer
import com.norneno.data.dto.specialOffers.SpecialOfferError
import com.norneno.domain.network.callback.RequestCallback
import com.norneno.presentation.base.view.ProgressView
import org.json.JSONObject
import java.net.URLEncoder

/**
 * Asks the server for the state of offers: GET offers?<id>=<promo code>&... answers
 * {"<id>": "<SpecialOfferError name>", ...}.
 */
class OfferLoader {
    /**
     * Requests still waiting for an answer. Each one removes itself when answered, and reset()
     * cancels the rest.
     */
    private val pending = mutableListOf<RequestCallback<Map<Int, SpecialOfferError>>>()
    private var checkProgress: ProgressView? = null

    /**
     * Asks the server about the offers in use: the automatic ones and the promo offers whose code
     * was confirmed, and sets their onlineOfferError from its answer. A promo offer the client has
     * not applied is left for check, so its error is cleared here. When the server can't be
     * reached the offers in use keep their errors and the callback still gets all offers.
     */
    fun load(offers: List<SpecialOffer>, callback: (List<SpecialOffer>) -> Unit) {
        // partition keeps the order of offers. inUse holds the offers that are automatic or whose
        // promo has been confirmed.
        val (inUse, unapplied) = offers.partition { it.isAutomatic || it.isPromoWork }
        unapplied.forEach { it.onlineOfferError = SpecialOfferError.NONE }
        request(inUse, { states ->
            inUse.forEach { it.onlineOfferError = states[it.id] ?: it.onlineOfferError }
            callback(offers)
        }) { callback(offers) }
    }

    /**
     * Sets the offer's onlineOfferError to the server's state for it; the offer works now only
     * when that state is NONE.
     */
    fun check(offer: SpecialOffer, progressView: ProgressView, callback: (Boolean, Throwable?) -> Unit) {
        checkProgress = progressView
        request(listOf(offer), { states ->
            checkProgress = null
            offer.onlineOfferError = states[offer.id] ?: offer.onlineOfferError
            // An offer the server doesn't name counts as not working, even if its error is still
            // NONE.
            callback(states[offer.id] == SpecialOfferError.NONE, null)
        }) { error ->
            checkProgress = null
            callback(false, error)
        }
    }

    /** Drops the pending callbacks and hides the progress of a running check. */
    fun reset() {
        // Cancelled callbacks never run, so the check's progress is hidden here instead.
        pending.forEach { it.cancel() }
        pending.clear()
        checkProgress?.hideProgress()
        checkProgress = null
    }

    private fun request(offers: List<SpecialOffer>, onResult: (Map<Int, SpecialOfferError>) -> Unit, onError: (Throwable) -> Unit) {
        val request = RequestCallback<Map<Int, SpecialOfferError>>()
        // It is added before the request is sent, so reset() can cancel it at any moment.
        pending.add(request)
        request.onResult {
            pending.remove(request)
            onResult(it)
        }
        request.onError {
            pending.remove(request)
            onError(it)
        }
        // For offers 3 and 7 with codes "A B" and none, this gives "3=A+B&7=".
        val query = offers.joinToString("&") { "${it.id}=${URLEncoder.encode(it.promoCode ?: "", "UTF-8")}" }
        request.get("offers?$query", { body ->
            val json = JSONObject(body)
            // A key that is not a number, or a value not in SpecialOfferError, throws here, and
            // the error reaches onError.
            json.keys().asSequence().associate { it.toInt() to SpecialOfferError.valueOf(json.getString(it)) }
        })
    }
}
