package com.norneno.data.dto.cart

/**
 * The chosen variant of a food item (size, weight...) with its cost.
 */
class ChosenParameter(val id: Int, val cost: Double, val fullDescription: String) {
    /**
     * Compares only id; cost and description are ignored.
     */
    fun sameWithParameter(other: ChosenParameter): Boolean {
        return id == other.id
    }
}
