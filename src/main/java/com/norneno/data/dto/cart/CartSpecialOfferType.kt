/*
 * How CartSpecialOffer reads discountAmount: as an amount per unit or as a percent.
 */
package com.norneno.data.dto.cart

enum class CartSpecialOfferType {
    DISCOUNT_FIXED, DISCOUNT_PERCENT
}
