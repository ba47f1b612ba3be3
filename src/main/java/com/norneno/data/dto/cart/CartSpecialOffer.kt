package com.norneno.data.dto.cart

/**
 * A discount applied to forCount units of a basket item. For DISCOUNT_FIXED discountAmount is the
 * amount per unit, for DISCOUNT_PERCENT it is the percent.
 */
class CartSpecialOffer(val name: String, val forCount: Int, val discountAmount: Double, val type: CartSpecialOfferType)
