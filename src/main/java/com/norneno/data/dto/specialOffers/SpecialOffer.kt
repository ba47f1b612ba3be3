/*
 * Holds one special offer's terms and derives its kind from type: each is* property and
 * fromCategories() check whether type is in one of the private type sets, so a null type belongs
 * to none of them. Promo and automatic are exact opposites, decided only by whether promoCode has
 * text. Two fields change after construction. onlineOfferError is written from the server's
 * answer, and isPromoWork changes only through setOfferPromoWork.
 */
package com.norneno.data.dto.specialOffers

import java.util.Date

/**
 * A special offer of the current order. The selection rules read offerIds, which are the
 * condition's ids unless given apart.
 */
class SpecialOffer(
        val id: Int = 0,
        val name: String? = null,
        val promoCode: String? = null,
        val type: SpecialOfferType? = null,
        val discount: Double? = null,
        val itemCount: Int = 1,
        val fromSum: Double? = null,
        val toSum: Double? = null,
        val dateAvailable: Date? = null,
        val dateExpiration: Date? = null,
        val daysOfWeek: List<String>? = null,
        val timePeriod: OfferTimePeriod? = null,
        val deliveryMethod: OfferDeliveryMethod? = null,
        val authorizedUsersEnabled: Boolean = false,
        val workWithPayBonusesEnabled: Boolean = true,
        val useOnlyOneTime: Boolean = false,
        val oneItemFromConditions: Boolean = false,
        val fromToSumsItemsFromConditions: Boolean = false,
        val isTypeSumForConditions: Boolean = false,
        val ids: SpecialOfferIds? = null,
        val offerIds: OfferIds? = ids?.condition
) {
    /**
     * Starts as NONE; OfferLoader overwrites it with the server's state for this id and keeps the
     * old value when the answer lacks the id.
     */
    var onlineOfferError: SpecialOfferError = SpecialOfferError.NONE

    /** Set once the server confirmed the promo code works. */
    var isPromoWork: Boolean = false
        /**
         * The setter is private, so setOfferPromoWork is the only way to change it from outside.
         */
        private set

    /**
     * A null or empty promoCode makes the offer automatic rather than promo.
     */
    val isPromo: Boolean
        get() = !promoCode.isNullOrEmpty()

    val isAutomatic: Boolean
        get() = !isPromo

    val isFixedDiscountType: Boolean
        get() = type in FIXED_TYPES

    val isPercentDiscountType: Boolean
        get() = type in PERCENT_TYPES

    /**
     * The fixed and percent sets share no type, so at most one of the two holds.
     */
    val isDiscount: Boolean
        get() = isFixedDiscountType || isPercentDiscountType

    val isFreeItemType: Boolean
        get() = type in FREE_ITEM_TYPES

    /**
     * Next-item types are also discount types; for example, PERCENT_DISCOUNT_ON_NEXT_ITEM is both
     * percent and next-item.
     */
    val isNextItemType: Boolean
        get() = type in NEXT_ITEM_TYPES

    /**
     * Excludes the all-order and next-item discounts, even though those are discounts too.
     */
    val isOnItemsType: Boolean
        get() = type in ON_ITEMS_TYPES

    /**
     * Covers the free-item and discount kinds that draw on categories, but not
     * FREE_ITEM_TO_CHOOSE.
     */
    fun fromCategories(): Boolean = type in FROM_CATEGORIES_TYPES

    fun setOfferPromoWork(works: Boolean) {
        isPromoWork = works
    }

    /**
     * Each set is matched with `in`, so a type in none of them, such as FREE_ITEM_TO_CHOOSE for
     * the discount checks, yields false.
     */
    private companion object {
        val FIXED_TYPES = setOf(SpecialOfferType.FIXED_DISCOUNT_ON_ALL_ORDER, SpecialOfferType.FIXED_DISCOUNT_ON_ITEMS,
                SpecialOfferType.FIXED_DISCOUNT_ON_ITEMS_FROM_CATEGORIES, SpecialOfferType.FIXED_DISCOUNT_ON_NEXT_ITEM,
                SpecialOfferType.FIXED_DISCOUNT_ON_NEXT_ITEM_FROM_CATEGORIES)
        val PERCENT_TYPES = setOf(SpecialOfferType.PERCENT_DISCOUNT_ON_ALL_ORDER, SpecialOfferType.PERCENT_DISCOUNT_ON_ITEMS,
                SpecialOfferType.PERCENT_DISCOUNT_ON_ITEMS_FROM_CATEGORIES, SpecialOfferType.PERCENT_DISCOUNT_ON_NEXT_ITEM,
                SpecialOfferType.PERCENT_DISCOUNT_ON_NEXT_ITEM_FROM_CATEGORIES)
        val FREE_ITEM_TYPES = setOf(SpecialOfferType.FREE_ITEM_TO_CHOOSE, SpecialOfferType.FREE_ITEM_TO_CHOOSE_IF_BUY_ITEMS,
                SpecialOfferType.FREE_ITEM_TO_CHOOSE_IF_BUY_ITEMS_FROM_CATEGORIES)
        val NEXT_ITEM_TYPES = setOf(SpecialOfferType.FIXED_DISCOUNT_ON_NEXT_ITEM, SpecialOfferType.PERCENT_DISCOUNT_ON_NEXT_ITEM,
                SpecialOfferType.FIXED_DISCOUNT_ON_NEXT_ITEM_FROM_CATEGORIES, SpecialOfferType.PERCENT_DISCOUNT_ON_NEXT_ITEM_FROM_CATEGORIES)
        val ON_ITEMS_TYPES = setOf(SpecialOfferType.FIXED_DISCOUNT_ON_ITEMS, SpecialOfferType.PERCENT_DISCOUNT_ON_ITEMS,
                SpecialOfferType.FIXED_DISCOUNT_ON_ITEMS_FROM_CATEGORIES, SpecialOfferType.PERCENT_DISCOUNT_ON_ITEMS_FROM_CATEGORIES)
        val FROM_CATEGORIES_TYPES = setOf(SpecialOfferType.FREE_ITEM_TO_CHOOSE_IF_BUY_ITEMS_FROM_CATEGORIES,
                SpecialOfferType.FIXED_DISCOUNT_ON_ITEMS_FROM_CATEGORIES, SpecialOfferType.PERCENT_DISCOUNT_ON_ITEMS_FROM_CATEGORIES,
                SpecialOfferType.FIXED_DISCOUNT_ON_NEXT_ITEM_FROM_CATEGORIES, SpecialOfferType.PERCENT_DISCOUNT_ON_NEXT_ITEM_FROM_CATEGORIES)
    }
}
