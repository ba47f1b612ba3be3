/*
 * Lists the offer kinds, each tied to the string resource that describes it to the user.
 */
package com.norneno.data.dto.specialOffers

import by.NorneNo.MinskIpKlachekAn.R

/**
 * The kinds of special offer. Each has the template that describes it; the number of its %s
 * matches what SpecialOfferManager.describeOffer formats into it.
 */
enum class SpecialOfferType(val messageRes: Int) {
    FREE_ITEM_TO_CHOOSE(R.string.special_offer_type_free_item_to_choose),
    FREE_ITEM_TO_CHOOSE_IF_BUY_ITEMS(R.string.special_offer_type_free_item_if_buy_items),
    FREE_ITEM_TO_CHOOSE_IF_BUY_ITEMS_FROM_CATEGORIES(R.string.special_offer_type_free_item_if_buy_items_from_categories),
    /**
     * The fixed and percent variants of a kind share one template, so the text alone does not tell
     * them apart; SpecialOffer's type sets do.
     */
    FIXED_DISCOUNT_ON_ALL_ORDER(R.string.special_offer_type_discount_on_all_order),
    PERCENT_DISCOUNT_ON_ALL_ORDER(R.string.special_offer_type_discount_on_all_order),
    FIXED_DISCOUNT_ON_ITEMS(R.string.special_offer_type_discount_on_items),
    PERCENT_DISCOUNT_ON_ITEMS(R.string.special_offer_type_discount_on_items),
    FIXED_DISCOUNT_ON_ITEMS_FROM_CATEGORIES(R.string.special_offer_type_discount_on_items_from_categories),
    PERCENT_DISCOUNT_ON_ITEMS_FROM_CATEGORIES(R.string.special_offer_type_discount_on_items_from_categories),
    /**
     * These next-item kinds also count as discount kinds in SpecialOffer.
     */
    FIXED_DISCOUNT_ON_NEXT_ITEM(R.string.special_offer_type_discount_on_next_item),
    PERCENT_DISCOUNT_ON_NEXT_ITEM(R.string.special_offer_type_discount_on_next_item),
    FIXED_DISCOUNT_ON_NEXT_ITEM_FROM_CATEGORIES(R.string.special_offer_type_discount_on_next_item_from_categories),
    PERCENT_DISCOUNT_ON_NEXT_ITEM_FROM_CATEGORIES(R.string.special_offer_type_discount_on_next_item_from_categories)
}
