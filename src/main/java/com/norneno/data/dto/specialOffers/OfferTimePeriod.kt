package com.norneno.data.dto.specialOffers

/**
 * The hours an offer works, as periods like "10:00-14:00".
 */
class OfferTimePeriod(val splitted: List<String>) {
    /**
     * All periods on one line: ["10:00-14:00", "18:00-22:00"] -> "10:00-14:00, 18:00-22:00".
     */
    val glued: String
        get() = splitted.joinToString(", ")
}
