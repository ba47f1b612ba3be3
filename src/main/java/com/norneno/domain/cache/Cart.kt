package com.norneno.domain.cache

/**
 * The current order, in memory; set by whoever loads it.
 */
class Cart {
    /**
     * Null until an order is loaded, and currentOrder() then returns null.
     */
    var order: CartOrder? = null

    fun currentOrder(): CartOrder? {
        return order
    }
}
