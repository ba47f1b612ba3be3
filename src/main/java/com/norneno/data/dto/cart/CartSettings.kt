package com.norneno.data.dto.cart

/**
 * discount: whether special-offer discounts may apply to the item.
 */
class CartSettings(val discount: Boolean = true)
