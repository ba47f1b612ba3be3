/*
 * Exercises SpecialOfferManager against one shared fixture: a Basket that starts with five pizzas,
 * a PriceCalculator over a fixed order context, and a manager built over both. Whatever the
 * manager writes into basket items is what the calculator and the assertions read. Each test maps
 * a list of cases through one manager method and compares the whole result list at once, so one
 * failure message shows every case. Robolectric supplies the main looper, an Activity and alert
 * dialogs. The discount test points ApiConfig at a local port that was bound and released at once,
 * then idles the looper until the manager's callback fires.
 */
package com.norneno.domain.form

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import com.norneno.data.dto.cart.*
import com.norneno.data.dto.foods.*
import com.norneno.data.dto.history.*
import com.norneno.data.dto.history.HistoryOfferType.*
import com.norneno.data.dto.location.*
import com.norneno.data.dto.specialOffers.*
import com.norneno.data.dto.specialOffers.SpecialOffer as Offer
import com.norneno.data.dto.specialOffers.SpecialOfferError.*
import com.norneno.data.dto.specialOffers.SpecialOfferType.*
import com.norneno.domain.*
import com.norneno.domain.cache.*
import common.app.data.config.api.ApiConfig
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog
import java.net.ServerSocket
import java.util.*

@RunWith(RobolectricTestRunner::class)
class SpecialOfferManagerTest {
    // Shared by the manager and the assertions: calculateDiscounts records its offers on these
    // same CartItem objects, and calc reads them back.
    private val basket = Basket()
    // The same calc instance goes to the manager, so its final calculateDiscount sees exactly what
    // the manager applied.
    private val calc = PriceCalculator(OrderContext(Organization(1, "", ""), DeliveryZone("", 1),
            DeliveryInfo("", false, 0.0, 0.0)), OfferCalendar())
    private val m = SpecialOfferManager(Cart(), calc, basket, OfferLoader())
    // p fills both the third CartItem argument and the parameter id, so ids(listOf(10)) picks out
    // this pizza; its count of 5 drives the item-count traces below.
    private val pizza = item("Pizza", 1, 10, 100.0, 5)
    // free > 0 becomes the boolean flag and 1 the free count, marking cola as a chosen free item
    // rather than a bought one.
    private val cola = item("Cola", 5, 50, 2.0, 1, free = 1)

    init { put(pizza) }

    // d goes into CartSettings; in calculateDiscounts the items built with d = false are expected
    // to take no offer.
    private fun item(n: String, cat: Int, p: Int, cost: Double, count: Int, d: Boolean = true, free: Int = 0) =
            CartItem(n, cat, p, count, ChosenParameter(p, cost, "L"), CartSettings(d), free > 0, free)

    // After each add, the basket's last item gets the wanted count, so the basket ends with the
    // count asked for, whatever addItem starts it at.
    private fun put(vararg items: CartItem) = items.forEach { basket.addItem(it); basket.getItems().last().count = it.count }

    private fun ids(items: List<Int>? = null, cats: List<Int>? = null, cart: List<CartItem>? = null, food: List<String>? = null) =
            OfferIds(items, cats, cart, food?.map { CategoryFood(it) })

    @Test
    fun checkOfferErrorInOrder() {
        // Calendar months count from 0, so 4 is the fifth month; 12:00 falls inside the
        // 11:59-12:01 period of the last case below.
        val wed12 = Calendar.getInstance().apply { set(2024, 4, 15, 12, 0) }
        // f(k) fails every check from the k-th on, so the k-th must win
        fun f(k: Int, cats: Boolean = false) = Offer(
            type = if (k <= 1) FREE_ITEM_TO_CHOOSE_IF_BUY_ITEMS else if (cats) PERCENT_DISCOUNT_ON_ITEMS_FROM_CATEGORIES else FIXED_DISCOUNT_ON_ITEMS,
            offerIds = ids(listOf(99), listOf(99)), deliveryMethod = if (k <= 2) OfferDeliveryMethod.PICKUP else null,
            authorizedUsersEnabled = k <= 3, workWithPayBonusesEnabled = k > 4, dateExpiration = if (k <= 5) Date(0) else null,
            daysOfWeek = if (k <= 6) listOf("1", "x") else null,
            timePeriod = if (k <= 7) OfferTimePeriod(listOf("12:00-13:00")) else null, fromSum = if (k <= 8) 600.0 else null
        ).apply { if (k == 0) onlineOfferError = PROMO_REUSE }
        // Passes d, b and a on with the defaults true, 5.0 and false, always at wed12.
        fun e(o: Offer, d: Boolean = true, b: Double = 5.0, a: Boolean = false) = m.checkOfferError(o, d, b, a, wed12)
        // Trace f(3): the type is FIXED_DISCOUNT_ON_ITEMS and deliveryMethod is null, so the
        // free-item and pickup checks pass, but authorizedUsersEnabled is true while a is false,
        // giving AUTHORIZED at index 3. f(9, true) switches to a category offer for
        // CATEGORIES_IN_BASKET, and a COURIER offer with d = false gives DELIVERY. The last offer,
        // run with d = false, b = 0.0 and a = true, is expected to pass every check.
        assertEquals(listOf(PROMO_REUSE, NO_ITEMS_FOR_FREE_ITEM, PICKUP, AUTHORIZED, WORK_WITH_BONUSES, DATE_WORK, DAY_WORK,
            TIME_WORK, SUM, ITEMS_IN_BASKET, CATEGORIES_IN_BASKET, DELIVERY, null),
            (0..9).map { e(f(it)) } + listOf(
                e(f(9, true)),
                e(Offer(deliveryMethod = OfferDeliveryMethod.COURIER, authorizedUsersEnabled = true), false),
                e(Offer(type = FIXED_DISCOUNT_ON_ITEMS, offerIds = ids(listOf(10)), deliveryMethod = OfferDeliveryMethod.PICKUP,
                    authorizedUsersEnabled = true, daysOfWeek = listOf("3"),
                    timePeriod = OfferTimePeriod(listOf("9:00-10:00", "11:59-12:01")), fromSum = 500.0, toSum = 500.0), false, 0.0, true)))
    }

    @Test
    fun describeOffer() {
        // The expected texts show the layout: the base sentence, a Conditions block only when
        // restrictions are set, then the count sentence; day "1" prints as Mon, "7" as Sun, and
        // 50.5 as 50.50.
        assertEquals(listOf("A free item of your choice: Cola, when you buy Pizza. \n\nConditions: \n-for signed-in clients only;" +
            "\n-not with payment by bonuses;\n-only on Mon, Sun;\n-only at 10:00-12:00, 14:00-16:00;\n-an order sum from 10.00 to 50.50;" +
            "\n-for pickup only. \nYou need 2 items in all.",
            "A discount of 15% on one item from Drinks, Tea for every 3 you buy. \nYou need 3 items from each of the categories.",
            "A discount of 2.50 on the whole order. \nYou need 2 of each of them."), listOf(
            Offer(type = FREE_ITEM_TO_CHOOSE_IF_BUY_ITEMS, itemCount = 2, authorizedUsersEnabled = true,
                workWithPayBonusesEnabled = false, daysOfWeek = listOf("1", "7"), deliveryMethod = OfferDeliveryMethod.PICKUP,
                timePeriod = OfferTimePeriod(listOf("10:00-12:00", "14:00-16:00")), fromSum = 10.0, toSum = 50.5,
                ids = SpecialOfferIds(ids(cart = listOf(cola)), ids(cart = listOf(pizza)))),
            Offer(type = PERCENT_DISCOUNT_ON_NEXT_ITEM_FROM_CATEGORIES, discount = 15.0, itemCount = 3,
                oneItemFromConditions = true, ids = SpecialOfferIds(ids(food = listOf("Drinks", "Tea")))),
            Offer(type = FIXED_DISCOUNT_ON_ALL_ORDER, discount = 2.5, itemCount = 2, oneItemFromConditions = true)).map { m.describeOffer(it) })
    }

    @Test
    fun describeError() {
        // dateAvailable lies far ahead, so DATE_WORK reports a start date; one has dateExpiration
        // at Date(0) and gets the generic date text.
        val o = Offer(itemCount = 2, toSum = 50.0, offerIds = ids(cart = listOf(pizza), food = listOf("Drinks")), dateAvailable = GregorianCalendar(2100, 0, 1).time)
        val one = Offer(oneItemFromConditions = true, offerIds = ids(cart = listOf(pizza)), dateExpiration = Date(0))
        // o lists a cart item and a category, so both basket errors describe it, each followed by
        // its itemCount of 2. With oneItemFromConditions true the text reads "each of these items"
        // and has no count sentence, since one sets no itemCount; NONE gives null.
        assertEquals(listOf("The offer starts on 01.01.2100", "The offer needs an order sum to 50.00",
            "The basket must hold one of these items: Pizza - L. You need 2 items in all",
            "The basket must hold an item from one of these categories: Drinks. You need 2 items in all",
            null, "The offer is not valid on this date",
            "The basket must hold each of these items: Pizza - L"),
            listOf(DATE_WORK, SUM, ITEMS_IN_BASKET, CATEGORIES_IN_BASKET, NONE)
                .map { m.describeError(o, it) } + listOf(DATE_WORK, ITEMS_IN_BASKET).map { m.describeError(one, it) })
    }

    @Test
    fun calculateDiscounts() {
        // no server here: the loader keeps the offers, still answers
        ApiConfig.baseUrl = "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/"
        // Soup and Milk are built with d = false; Milk shares category 2 with Tea.
        put(item("Tea", 2, 20, 50.0, 2), item("Cake", 3, 30, 10.0, 7), item("Soup", 4, 40, 30.0, 1, false), item("Milk", 2, 21, 1.0, 1, false), cola)
        m.getCart().order = CartOrder(listOf(
            Offer(name = "a", type = FIXED_DISCOUNT_ON_ITEMS, discount = 30.0, itemCount = 2, offerIds = ids(listOf(10))),
            Offer(name = "b", type = PERCENT_DISCOUNT_ON_ITEMS_FROM_CATEGORIES, discount = 10.0, offerIds = ids(cats = listOf(2))),
            Offer(name = "c", type = FIXED_DISCOUNT_ON_NEXT_ITEM, discount = 5.0, itemCount = 3, offerIds = ids(listOf(30))),
            Offer(name = "d", type = PERCENT_DISCOUNT_ON_ALL_ORDER, discount = 20.0),
            // non-discountable Soup and Milk take neither of these
            Offer(name = "e", type = FIXED_DISCOUNT_ON_NEXT_ITEM, discount = 1.0, offerIds = ids(listOf(40))),
            Offer(name = "f", type = FIXED_DISCOUNT_ON_ITEMS_FROM_CATEGORIES, discount = 1.0, oneItemFromConditions = true, offerIds = ids(cats = listOf(2))),
            Offer(type = FIXED_DISCOUNT_ON_ALL_ORDER, discount = 9.0, promoCode = "P"),
            Offer(type = FIXED_DISCOUNT_ON_ALL_ORDER, discount = 9.0, fromSum = 1e6),
            Offer(id = 1, type = FREE_ITEM_TO_CHOOSE, ids = SpecialOfferIds(ids(cart = listOf(cola))))))
        // The callback may come on a later looper turn, so the test sleeps 10 ms and idles the
        // main looper up to 500 times, about 5 s, and does no more work once got is set.
        var got = false
        m.calculateDiscounts(0.0, true) { got = true }
        for (i in 1..500) if (!got) Thread.sleep(10).also { shadowOf(Looper.getMainLooper()).idle() }
        // Each entry is the item name plus the name, forCount and discountAmount of each applied
        // offer. Pizza's 5 bought in pairs gives a on 4 items at 30 / 2 = 15, and cake's 7 in
        // threes gives c on 7 / 3 = 2. The percent offers show their rate.
        assertEquals(listOf("Pizza a4x15.0 d5x20.0", "Tea b2x10.0 d2x20.0 f2x1.0", "Cake c2x5.0 d7x20.0", "Soup", "Milk", "Cola"), basket.getItems()
            .map { it.name + it.specialOffers.joinToString("") { o -> " ${o.name}${o.forCount}x${o.discountAmount}" } })
        // 216 = Pizza 60 + 100 (a 4 × 15, d 20% of 500) + Tea 10 + 20 + 2 (b 10% and d 20% of 100,
        // f 2 × 1) + Cake 10 + 14 (c 2 × 5, d 20% of 70): each percent is taken from the full
        // price, not after other offers.
        assertEquals(216.0, calc.calculateDiscount(basket), 0.0)
    }

    @Test
    fun countsFreeItems() {
        put(item("Tea", 2, 20, 50.0, 2))
        val byItems = Offer(id = 1, type = FREE_ITEM_TO_CHOOSE_IF_BUY_ITEMS, itemCount = 2, offerIds = ids(listOf(10)))
        // byItems expects 2 with five pizzas and itemCount 2, and the category offer over 1 and 2
        // also expects 2. A plain FREE_ITEM_TO_CHOOSE expects 1 and an offer with no type 0.
        assertEquals(listOf(2, 2, 1, 0), listOf(byItems,
            Offer(type = FREE_ITEM_TO_CHOOSE_IF_BUY_ITEMS_FROM_CATEGORIES, oneItemFromConditions = true, offerIds = ids(cats = listOf(1, 2))),
            Offer(type = FREE_ITEM_TO_CHOOSE), Offer()).map { m.countFreeItems(it) })
        put(cola)
        // Read between the two puts, since the assertion needs the basket state with cola as the
        // only free item.
        val oneFree = m.isFreeItemsAvailable(byItems)
        put(item("Tea", 5, 51, 2.0, 1, free = 1))
        assertEquals(listOf(false, true, true), listOf(oneFree, m.isFreeItemsAvailable(byItems), m.isFreeItemsAvailable(Offer())))
    }

    @Test
    fun freeItemOfferAddsOrAsks() {
        val ctx = Robolectric.buildActivity(Activity::class.java).setup().get()
        fun offer(code: String?, vararg items: CartItem) = Offer(promoCode = code, type = FREE_ITEM_TO_CHOOSE, ids = SpecialOfferIds(ids(cart = items.toList())))
        // An offer with no type is expected not to be shown, and one with promo code P to return
        // true.
        assertFalse(m.tryShowFreeItemOffer(ctx, Offer()))
        assertTrue(m.tryShowFreeItemOffer(ctx, offer("P", cola)))
        // Without a promo code the offer is expected to open a dialog, captured next as d.
        m.tryShowFreeItemOffer(ctx, offer(null, cola))
        val d = getLatestAlertDialog()
        // Applying while d is open must not raise a second dialog, so d is still the latest.
        m.applyFreeItemOffer(ctx, offer(null, cola), true)
        assertSame(d, getLatestAlertDialog())
        (shadowOf(d).view as ViewGroup).getChildAt(0).performClick()
        // Clicking the first child of the dialog's view is expected to close it and add Cola with
        // count 2 beside the five pizzas.
        assertFalse(d.isShowing)
        assertEquals(listOf("Pizza" to 5, "Cola" to 2), basket.getItems().map { it.name to it.count })
        m.applyFreeItemOffer(ctx, offer("P"), true)
        assertEquals("The promo code was not found", shadowOf(getLatestAlertDialog()).message)
    }

    @Test
    fun describeCartAndHistoryOffers() {
        fun h(t: HistoryOfferType, n: String?) = SpecialOfferManager.describeHistoryOffer(HistorySpecialOffer("H", t, HistoryDiscount(20.0, n, HistoryDiscountType.FIXED)))
        // DISCOUNT with n "3" expects 20.0 × 3 = 60.00 for 3 positions, and with n null 20.00 for
        // 1 position; a FREE_ITEM history offer gives null.
        assertEquals(listOf("Sale: Y\nDiscount: 12.5% (1 position)", "Sale: H\nDiscount: 60.00 (3 positions)",
            "Sale: H\nDiscount: 20.00 (1 position)", null),
            listOf(SpecialOfferManager.describeCartOffer(CartSpecialOffer("Y", 1, 12.5, CartSpecialOfferType.DISCOUNT_PERCENT)),
                h(DISCOUNT, "3"), h(DISCOUNT, null), h(FREE_ITEM, "3")))
    }
}
