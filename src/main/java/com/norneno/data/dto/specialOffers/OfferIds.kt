package com.norneno.data.dto.specialOffers

import com.norneno.data.dto.cart.CartItem
import com.norneno.data.dto.foods.CategoryFood

/**
 * The items and categories an offer names: as ids (items are parameter ids) and as the objects
 * shown to the user.
 */
class OfferIds(
        val items: List<Int>? = null,
        val categories: List<Int>? = null,
        val itemsCart: List<CartItem>? = null,
        val categoriesFood: List<CategoryFood>? = null
)

/**
 * What an offer gives (action) and what it asks for (condition).
 */
class SpecialOfferIds(val action: OfferIds? = null, val condition: OfferIds? = null)
