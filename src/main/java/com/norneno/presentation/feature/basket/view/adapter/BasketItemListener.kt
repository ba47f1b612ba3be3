package com.norneno.presentation.feature.basket.view.adapter

import com.norneno.data.dto.cart.CartItem
import com.norneno.presentation.base.view.ProgressView

/**
 * What the basket rows ask of the screen: a promo code was entered, a unit was added or removed.
 */
interface BasketItemListener {
    fun onPromoCodeSubmitted(promoCode: String, progressView: ProgressView)

    /**
     * One unit at a time, matching how Basket.addItem and Basket.removeItem count.
     */
    fun onItemAdded(item: CartItem)

    fun onItemRemoved(item: CartItem)
}
