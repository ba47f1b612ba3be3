package com.norneno.data.dto.specialOffers

/**
 * Why an offer does not apply. The first three come from the server, the rest from the local
 * checks; NONE means it applies.
 */
enum class SpecialOfferError {
    /**
     * OfferLoader parses the server's answer by these names with valueOf, so renaming an entry
     * breaks that parsing.
     */
    NONE,
    PROMO_COUNT,
    FIRST_PURCHASE,
    PROMO_REUSE,
    AUTHORIZED,
    WORK_WITH_BONUSES,
    DATE_WORK,
    DAY_WORK,
    TIME_WORK,
    SUM,
    ITEMS_IN_BASKET,
    CATEGORIES_IN_BASKET,
    PICKUP,
    DELIVERY,
    NO_ITEMS_FOR_FREE_ITEM
}
