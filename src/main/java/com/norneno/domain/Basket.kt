package com.norneno.domain

import app.client.data.store.PromoCodeStore
import com.norneno.data.dto.cart.CartItem
import com.norneno.data.dto.specialOffers.SpecialOffer
import com.norneno.domain.form.SpecialOfferManager

/**
 * The app-wide basket: its items, the promo offers the client added and the offers that the
 * offer manager found valid. Every change of items or promo offers tells the listeners.
 */
class Basket {
    interface CartChangeListener {
        fun onCartChanged()
    }

    private val items = ArrayList<CartItem>()
    private val listeners = ArrayList<CartChangeListener>()
    private val promoOffers = ArrayList<SpecialOffer>()
    private var offers: List<SpecialOffer> = emptyList()
    private var automaticOffers: List<SpecialOffer> = emptyList()
    private var manager: SpecialOfferManager? = null

    /**
     * PriceCalculator.calculate reads this: a pickup pays no delivery price.
     */
    var isPickup: Boolean = false

    val isEmpty: Boolean
        get() = items.isEmpty()

    fun getItems(): List<CartItem> {
        // A new list, so callers can't change the basket's own list. The CartItem objects in it
        // are shared.
        return items.toList()
    }

    /**
     * Cost x count of the non-free items.
     */
    fun getTotalSum(): Double {
        // Free items are left out. For example, 2 x 5.0 plus one free item gives 10.0.
        return items.filterNot { it.isFreeItem }.sumOf { it.chosenParameter.cost * it.count }
    }

    /**
     * One more unit: the entry with the same parameter and free flag gains one, else a copy with
     * count 1 joins.
     */
    fun addItem(item: CartItem) {
        // Free and paid units of one parameter stay separate entries.
        val entry = findEntry(item)
        if (entry != null) {
            entry.count++
        } else {
            // The caller's item is never stored. Its clone starts at count 1, whatever the
            // caller's count is.
            val copy = item.clone()
            copy.count = 1
            items.add(copy)
        }
        notifyChanged()
    }

    /**
     * One unit less; at 0 the entry leaves the basket.
     */
    fun removeItem(item: CartItem) {
        // An item that is not in the basket changes nothing and tells no listener.
        val entry = findEntry(item) ?: return
        entry.count--
        if (entry.count <= 0) {
            items.remove(entry)
        }
        notifyChanged()
    }

    fun clear() {
        items.clear()
        notifyChanged()
    }

    fun addListener(listener: CartChangeListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: CartChangeListener) {
        listeners.remove(listener)
    }

    fun addOffer(offer: SpecialOffer) {
        promoOffers.add(offer)
        notifyChanged()
    }

    fun isPromoCodeValid(code: String?): Boolean {
        return promoOffers.any { it.promoCode == code }
    }

    /**
     * Returns true when an added offer already has this code (nothing changes). Otherwise the code
     * is stored for the coming check and false is returned.
     */
    fun applyPromo(code: String): Boolean {
        if (isPromoCodeValid(code)) {
            return true
        }
        PromoCodeStore.save(code)
        return false
    }

    // The three setters below tell no listener: the listener recalculates the offers, which calls
    // them again.
    fun setOffers(list: List<SpecialOffer>) {
        offers = list
    }

    fun setAutomaticOffers(list: List<SpecialOffer>) {
        automaticOffers = list
    }

    fun bindManager(manager: SpecialOfferManager) {
        this.manager = manager
    }

    /**
     * Drops the free items whose offer is not among offers. The listeners hear of it only when an
     * item was dropped.
     */
    fun bindOffers(manager: SpecialOfferManager, offers: List<SpecialOffer>) {
        // An empty list drops every free item. Paid items always stay.
        this.manager = manager
        val ids = offers.map { it.id }
        if (items.removeAll { it.isFreeItem && it.offerId !in ids }) {
            notifyChanged()
        }
    }

    private fun findEntry(item: CartItem): CartItem? {
        return items.find { it.isFreeItem == item.isFreeItem && it.chosenParameter.sameWithParameter(item.chosenParameter) }
    }

    private fun notifyChanged() {
        // This loops over a copy, so a listener may add or remove listeners while it is being
        // told.
        for (listener in listeners.toList()) {
            listener.onCartChanged()
        }
    }
}
