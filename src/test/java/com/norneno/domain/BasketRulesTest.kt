/*
 * Checks plain-JVM basket rules: how Basket merges units and handles free items and promo codes,
 * how PriceCalculator applies offers, delivery and the minimum order, and how OrderChecker judges
 * the zone and opening hours. Each test builds its own objects; only PromoCodeStore is shared, and
 * reset clears it after each test.
 */
package com.norneno.domain

import app.client.data.store.PromoCodeStore
import com.norneno.data.dto.cart.*
import com.norneno.data.dto.location.*
import com.norneno.data.dto.specialOffers.SpecialOffer
import com.norneno.domain.cache.Cart
import com.norneno.domain.form.*
import com.norneno.domain.time.DateHelper
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import java.util.Calendar

class BasketRulesTest {
    /**
     * Its count is 5, yet each addItem adds one unit and leaves this object's count at 5.
     */
    private val pizza = CartItem("Pizza", 1, 10, 5, ChosenParameter(10, 10.0, "30 cm"))
    private val gift = CartItem("Cola", 2, 20, 1, ChosenParameter(20, 3.0, "0.5 l"), isFreeItem = true, offerId = 7)

    private fun context(cityId: Int = 1, pickup: String = "0:00-24:00", delivery: String = "0:00-24:00") =
        OrderContext(Organization(1, "Minsk", pickup), DeliveryZone("Center", cityId), DeliveryInfo(delivery, false, 7.0, 50.0))

    @After
    fun reset() = PromoCodeStore.save(null)

    @Test
    fun basketUnitsFreeItemsAndPromo() {
        val basket = Basket()
        var changes = 0
        basket.addListener(object : Basket.CartChangeListener {
            override fun onCartChanged() { changes++ }
        })
        basket.addItem(pizza)
        basket.addItem(pizza)
        basket.addItem(pizza.clone())
        basket.addItem(gift)
        // Two adds of pizza plus one of its clone merge into one entry of 3 units. Total is 3 × 10
        // = 30 because the free gift adds nothing, and each of the four adds fires one change.
        assertEquals(listOf(3, 1), basket.getItems().map { it.count })
        assertEquals(5, pizza.count)
        assertEquals(30.0, basket.getTotalSum(), 0.0)
        assertEquals(4, changes)

        val entry = basket.getItems()[0]
        basket.removeItem(entry)
        basket.removeItem(entry)
        basket.removeItem(entry)
        assertEquals(listOf(gift.name), basket.getItems().map { it.name })

        val manager = SpecialOfferManager(Cart(), PriceCalculator(context(), OfferCalendar()), basket, OfferLoader())
        changes = 0
        // Offers containing id 7 keep the gift without a change; offers without it drop the gift,
        // with one change.
        basket.bindOffers(manager, listOf(SpecialOffer(id = 7)))
        assertEquals(0, changes)
        basket.bindOffers(manager, listOf(SpecialOffer(id = 8)))
        assertTrue(basket.isEmpty)
        assertEquals(1, changes)

        basket.addOffer(SpecialOffer(id = 3, promoCode = "HELLO"))
        // A matching code applies and clears the stored code; an unknown code returns false and is
        // saved.
        assertTrue(basket.applyPromo("HELLO"))
        assertNull(PromoCodeStore.current())
        assertFalse(basket.applyPromo("OTHER"))
        assertEquals("OTHER", PromoCodeStore.current())
    }

    @Test
    fun priceWithOffersAndDelivery() {
        val calculator = PriceCalculator(context(), OfferCalendar())
        val basket = Basket()
        basket.addItem(pizza)
        basket.addItem(pizza)
        basket.addItem(pizza)
        basket.addItem(gift)
        val item = basket.getItems()[0]
        item.addSpecialOffers(CartSpecialOffer("Two", 2, 1.5, CartSpecialOfferType.DISCOUNT_FIXED))
        item.addSpecialOffers(CartSpecialOffer("Ten", 1, 10.0, CartSpecialOfferType.DISCOUNT_PERCENT))
        // Three units at 10 give 30, and the two offers take 4 off it; passing false leaves the
        // offers out.
        assertEquals(26.0, calculator.calculatePrice(item), 1e-9)
        assertEquals(30.0, calculator.calculatePrice(item, false), 1e-9)
        assertEquals(0.0, calculator.calculatePrice(basket.getItems()[1]), 0.0)
        // Delivery adds the fee, giving 30 − 4 + 7 = 33; with pickup the fee is dropped.
        assertEquals(30.0 - 4 + 7, calculator.calculate(basket, 30.0), 1e-9)
        basket.isPickup = true
        assertEquals(26.0, calculator.calculate(basket, 30.0), 1e-9)

        // When the flag is false, personal info is needed only from the minimum order of 50.
        assertTrue(calculator.needsPersonalInfo(basket, true, 30.0))
        assertFalse(calculator.needsPersonalInfo(basket, false, 49.9))
        assertTrue(calculator.needsPersonalInfo(basket, false, 50.0))
    }

    @Test
    fun checkerZoneAndHours() {
        val hour = DateHelper.getNow().get(Calendar.HOUR_OF_DAY)
        // The hours are built around the current hour so the test passes at any time. Open spans
        // hour−1 to hour+2, clamped, and closed never holds the current hour.
        val open = "${maxOf(hour - 1, 0)}:00-${minOf(hour + 2, 24)}:00"
        val closed = if (hour < 12) "20:00-23:00" else "1:00-4:00"
        val checker = OrderChecker(context(pickup = open, delivery = closed))
        assertTrue(checker.check())
        assertTrue(checker.isPickupOpen())
        assertFalse(checker.isDeliveryOpen())
        assertFalse(OrderChecker(context(cityId = 2)).check())
    }
}
