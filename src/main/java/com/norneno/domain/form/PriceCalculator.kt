package com.norneno.domain.form

import com.norneno.data.dto.cart.CartItem
import com.norneno.data.dto.cart.CartSpecialOfferType
import com.norneno.domain.Basket

/**
 * Prices of basket items and of the whole order.
 */
class PriceCalculator(val orderContext: OrderContext, calendar: OfferCalendar) {
    /**
     * Cost x count, less the item's offer discounts when withOffers. A free item costs 0.
     */
    fun calculatePrice(item: CartItem, withOffers: Boolean = true): Double {
        if (item.isFreeItem) {
            return 0.0
        }
        val price = item.chosenParameter.cost * item.count
        return if (withOffers) price - itemDiscount(item) else price
    }

    /**
     * The sum of the offer discounts of all basket items.
     */
    fun calculateDiscount(basket: Basket): Double {
        return basket.getItems().sumOf { itemDiscount(it) }
    }

    /**
     * The sum to pay: total less the discounts, plus the delivery price unless it is a pickup.
     */
    fun calculate(basket: Basket, total: Double): Double {
        val delivery = if (basket.isPickup) 0.0 else orderContext.deliveryInfo.deliveryPrice
        // Discounts are worked out from the basket's items, and total is used as given.
        return total - calculateDiscount(basket) + delivery
    }

    /**
     * The order may go on to personal info: a pickup, or a total that reaches the minimum order sum.
     */
    fun needsPersonalInfo(basket: Basket, isPickup: Boolean, total: Double): Boolean {
        // The minimum sum applies only to delivery, and reaching it exactly is enough.
        return isPickup || total >= orderContext.deliveryInfo.minOrderSum
    }

    private fun itemDiscount(item: CartItem): Double {
        return item.specialOffers.sumOf {
            when (it.type) {
                // The discount per unit times the units it covers: 1.5 x 2 = 3.0.
                CartSpecialOfferType.DISCOUNT_FIXED -> it.discountAmount * it.forCount
                // For example, cost 8.0, forCount 2 and discountAmount 25 give 8.0 x 2 x 25 / 100
                // = 4.0.
                CartSpecialOfferType.DISCOUNT_PERCENT -> item.chosenParameter.cost * it.forCount * it.discountAmount / 100
            }
        }
    }
}
