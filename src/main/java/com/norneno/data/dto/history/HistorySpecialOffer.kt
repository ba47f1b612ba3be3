package com.norneno.data.dto.history

/**
 * An offer as recorded on a past order.
 */
class HistorySpecialOffer(val name: String?, val type: HistoryOfferType?, val discount: HistoryDiscount?)

/**
 * The discount of a past offer: the amount (price or percent) and the count of positions, as text.
 */
class HistoryDiscount(val amount: Double?, val count: String?, val type: HistoryDiscountType?)

enum class HistoryOfferType {
    DISCOUNT,
    FREE_ITEM
}

/**
 * Says whether HistoryDiscount.amount is a price or a percent.
 */
enum class HistoryDiscountType {
    FIXED,
    PERCENT
}
