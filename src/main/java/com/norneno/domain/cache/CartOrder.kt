/*
 * Wraps one order's special offers and returns the list as given.
 */
package com.norneno.domain.cache

import com.norneno.data.dto.specialOffers.SpecialOffer

class CartOrder(private val offers: List<SpecialOffer>) {
    fun specialOffers(): List<SpecialOffer> {
        return offers
    }
}
