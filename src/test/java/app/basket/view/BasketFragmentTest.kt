/*
 * Drives the basket screen inside a Robolectric MainActivity and checks what it lists, what it
 * prices and what it allows at checkout. Each test starts from setUp's basket of two Soup units
 * and one Tea, in a shop open all day. tearDown puts back LocationStore, SettingsHolder,
 * PromoCodeStore, SessionStore and the API url. idle pumps the main looper until a condition
 * holds, and the helpers read rows, dialogs and the options menu from the live activity. Promo
 * code and client tests start a separate server process on a temporary data file through
 * withServer.
 */
package app.basket.view

import android.app.AlertDialog
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.client.App
import app.client.data.store.LocationStore
import app.client.data.store.PromoCodeStore
import app.client.data.store.SettingsHolder
import app.client.ui.main.MainActivity
import app.core.data.storage.SessionStore
import by.NorneNo.MinskIpKlachekAn.R
import com.norneno.data.dto.cart.CartItem
import com.norneno.data.dto.cart.ChosenParameter
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.dto.location.DeliveryInfo
import com.norneno.data.dto.location.DeliveryZone
import com.norneno.data.dto.location.Organization
import com.norneno.data.dto.settings.RegionalSettings
import com.norneno.data.dto.specialOffers.OfferDeliveryMethod
import com.norneno.data.dto.specialOffers.SpecialOffer
import com.norneno.data.dto.specialOffers.SpecialOfferType
import com.norneno.domain.cache.CartOrder
import com.norneno.domain.form.SpecialOfferManager
import com.norneno.presentation.feature.personalinfo.activity.PersonalInfoActivity
import com.sdsmdg.harjot.vectormaster.VectorMasterDrawable
import common.app.data.config.api.ApiConfig
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BasketFragmentTest {
    /**
     * Opening-hours strings for place: open spans the whole day, while closed is an empty span.
     */
    private val open = "00:00-24:00"
    private val closed = "00:00-00:00"
    private val baseUrl = ApiConfig.baseUrl
    /**
     * A getter, so each read goes to the current App instance's basket.
     */
    private val basket get() = App.instance.basket
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        // No server: offer loads fail at once and keep the offers as they are.
        ApiConfig.baseUrl = "http://127.0.0.1:1/"
        place()
        SettingsHolder.regionalSettings = RegionalSettings(emptyList(), null)
        // The two Soup items share id 1 and merge into one row of 2 units, as the first test
        // shows; Tea stays a row of 1.
        for (item in listOf(item("Soup", 1, 10.0), item("Soup", 1, 10.0), item("Tea", 2, 4.0))) basket.addItem(item)
    }

    @After
    fun tearDown() {
        ApiConfig.baseUrl = baseUrl
        // These stores are global and outlive a test, so each one is cleared here for the next
        // test.
        LocationStore.run { city = null; district = null; deliveryInfo = null; pickupAddress = null }
        SettingsHolder.regionalSettings = null
        SettingsHolder.isPersonalInfoRequested = false
        PromoCodeStore.save(null)
        SessionStore.client = null
    }

    /**
     * The defaults give a zone whose city matches organization 1, a delivery fee of 5 and a
     * minimum order of 20, so the basket's 24 is above the minimum.
     */
    private fun place(zoneCity: Int = 1, pickup: String = open, delivery: String = open, offline: Boolean = false, min: Double = 20.0) {
        LocationStore.city = Organization(1, "Shop", pickup)
        LocationStore.district = DeliveryZone("Zone", zoneCity)
        LocationStore.deliveryInfo = DeliveryInfo(delivery, offline, 5.0, min)
    }

    private fun item(name: String, id: Int, cost: Double) = CartItem(name, 1, id, 1, ChosenParameter(id, cost, name))

    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().also { activity = it.get() }

    /** A new basket screen, which reads the stores anew. */
    private fun renew() {
        activity.navigateTo(MenuTypeItem.BASKET)
        idle()
    }

    /**
     * Idles the main looper 100 ms at a time and returns once until holds, checking after each
     * step, so the default returns after one step; after 20 seconds of wall time it fails.
     */
    private fun idle(until: () -> Boolean = { true }) {
        val end = System.currentTimeMillis() + 20000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (until()) return
            Thread.sleep(10)
        }
        fail("timed out")
    }

    /**
     * When the basket has items, the last row holds the promo code field, so two entries give
     * three rows.
     */
    private fun rows() = activity.findViewById<ViewGroup>(R.id.basket_recyclerView).let { list -> (0 until list.childCount).map { list.getChildAt(it) } }
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun view(id: Int) = activity.findViewById<View>(id)
    private fun s(res: Int, vararg args: Any) = activity.getString(res, *args)
    private fun dialog(): AlertDialog? = ShadowAlertDialog.getLatestAlertDialog()
    private fun message() = shadowOf(dialog()).message.toString()
    private fun clearItem() = shadowOf(activity).optionsMenu.findItem(R.id.action_basket_clear)
    /**
     * The fragment in the content frame; it is null once the basket screen has been left.
     */
    private fun screen() = activity.fragmentManager.findFragmentById(android.R.id.content)

    private fun press(which: Int) {
        dialog()!!.getButton(which).performClick()
        idle()
    }

    private fun checkout(): String {
        view(R.id.basket_go_to_personal_info).performClick()
        idle()
        return message()
    }

    @Test
    fun startsOnBasketListingCountsCalculatedPricesAndDiscounts() {
        // A 10% offer on the whole order cuts Soup's 2 × 10 = 20 to 18.00 and Tea's 4 to 3.60;
        // idle waits for the first of these prices to show.
        App.instance.cart.order = CartOrder(listOf(SpecialOffer(id = 1, name = "Tenth", type = SpecialOfferType.PERCENT_DISCOUNT_ON_ALL_ORDER, discount = 10.0,
                deliveryMethod = OfferDeliveryMethod.COURIER)))
        start()
        assertEquals(s(R.string.title_basket), activity.title)
        assertTrue(screen() is BasketFragment)
        idle { rows()[0].text(R.id.basket_item_price) == "18.00" }
        val soup = rows()[0]
        assertEquals(listOf("Soup", "2"), listOf(soup.text(R.id.basket_item_name), soup.text(R.id.basket_item_count)))
        assertEquals(SpecialOfferManager.describeCartOffer(basket.getItems()[0].specialOffers.single()), soup.text(R.id.basket_item_offers))
        assertEquals(listOf("Tea", "1", "3.60"), listOf(R.id.basket_item_name, R.id.basket_item_count, R.id.basket_item_price).map { rows()[1].text(it) })
        assertEquals(3, rows().size)
        assertEquals(View.VISIBLE, view(R.id.basket_go_to_personal_info).visibility)
        assertEquals(View.GONE, view(R.id.basket_empty_image).visibility)
        assertTrue(clearItem().isVisible)
    }

    @Test
    fun emptyBasketShowsColouredImageWhichLeadsToCatalog() {
        basket.clear()
        start()
        assertEquals(0, rows().size)
        assertEquals(View.GONE, view(R.id.basket_go_to_personal_info).visibility)
        assertFalse(clearItem().isVisible)
        val image = activity.findViewById<ImageView>(R.id.basket_empty_image)
        assertEquals(View.VISIBLE, image.visibility)
        val icon = image.drawable as VectorMasterDrawable
        // The empty image's paths are checked by name for their colours.
        assertEquals(0xFFBDBDBD.toInt(), icon.getPathModelByName("path_1")!!.fillColor)
        assertEquals(0xFFC62828.toInt(), icon.getPathModelByName("path_2")!!.strokeColor)
        assertEquals(0xFFC62828.toInt(), icon.getPathModelByName("path_basket_button")!!.fillColor)
        image.performClick()
        idle()
        assertNull(screen())
    }

    @Test
    fun plusAndMinusChangeUnits() {
        start()
        rows()[0].findViewById<View>(R.id.basket_item_add).performClick()
        // Plus takes Soup from 2 to 3 units, so the price becomes 3 × 10 = 30.00.
        idle { rows()[0].text(R.id.basket_item_count) == "3" }
        assertEquals("30.00", rows()[0].text(R.id.basket_item_price))
        // Minus on Tea's only unit removes the entry, leaving one item row and the promo row.
        rows()[1].findViewById<View>(R.id.basket_item_remove).performClick()
        idle { rows().size == 2 }
        assertEquals(listOf("Soup"), basket.getItems().map { it.name })
    }

    @Test
    fun clearAsksFirst() {
        start()
        shadowOf(activity).clickMenuItem(R.id.action_basket_clear)
        assertEquals(s(R.string.basket_clean_confirm), message())
        // Cancel leaves both entries; only confirming empties the basket and switches the screen
        // to its empty state.
        press(BUTTON_NEGATIVE)
        assertEquals(2, basket.getItems().size)
        shadowOf(activity).clickMenuItem(R.id.action_basket_clear)
        press(BUTTON_POSITIVE)
        assertTrue(basket.isEmpty)
        assertEquals(View.VISIBLE, view(R.id.basket_empty_image).visibility)
        assertEquals(View.GONE, view(R.id.basket_go_to_personal_info).visibility)
        assertFalse(clearItem().isVisible)
    }

    @Test
    fun checkoutChecksInOrderThenOpensPersonalInfo() {
        // The checks run in a fixed order: a zone whose city 2 does not match organization 1 gives
        // the general error before any hours are looked at. With the zone right, closed delivery
        // is reported, and after switching to pickup, closed pickup is reported.
        place(zoneCity = 2, pickup = closed, delivery = closed)
        start()
        assertEquals(s(R.string.error_general), checkout())
        place(pickup = closed, delivery = closed)
        renew()
        assertEquals(s(R.string.error_shop_delivery_closed), checkout())
        basket.isPickup = true
        assertEquals(s(R.string.error_shop_pickup_closed), checkout())
        // With offline set, the closed hours no longer stop checkout and the missing pickup
        // address is reported instead; isPickup is still true because the basket outlives renew.
        place(pickup = closed, delivery = closed, offline = true)
        renew()
        assertEquals(s(R.string.personal_info_not_pickup_address), checkout())
        LocationStore.pickupAddress = "Main street 1"
        checkout()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(PersonalInfoActivity::class.java.name, intent.component!!.className)
        // Pickup adds no delivery fee, so the total and the sum to pay are both 20 + 4 = 24.
        assertEquals(24.0, intent.getDoubleExtra(PersonalInfoActivity.EXTRA_TOTAL, 0.0), 0.0)
        assertEquals(24.0, intent.getDoubleExtra(PersonalInfoActivity.EXTRA_SUM_TO_PAY, 0.0), 0.0)
    }

    @Test
    fun belowMinimumOrderShowsPriceDetailsWhoseMenuLeaves() {
        // A minimum of 50 is above the basket's 24, so checkout shows the price details: 24 plus
        // the fee of 5 gives 29.00 to pay.
        place(min = 50.0)
        start()
        checkout()
        val line = { id: Int -> dialog()!!.findViewById<TextView>(id).text.toString() }
        assertEquals(s(R.string.price_details_min_order, "50.00"), line(R.id.price_details_min_order))
        assertEquals(s(R.string.price_details_to_pay, "29.00"), line(R.id.price_details_to_pay))
        // The negative button keeps the basket screen open; the positive one leaves it.
        press(BUTTON_NEGATIVE)
        assertTrue(screen() is BasketFragment)
        checkout()
        press(BUTTON_POSITIVE)
        assertNull(screen())
    }

    @Test
    fun personalInfoRequestOpensCheckoutOnce() {
        SettingsHolder.isPersonalInfoRequested = true
        val controller = start()
        // A pending request opens personal info at once and clears the flag, so stopping and
        // restarting the activity starts nothing more.
        assertEquals(PersonalInfoActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertFalse(SettingsHolder.isPersonalInfoRequested)
        controller.pause().stop().start().resume()
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun missingLocationOrSettingsShowTheError() {
        // Without delivery info the screen shows the missing-data error and sets no adapter, and
        // checkout reports the same error.
        LocationStore.deliveryInfo = null
        start()
        assertEquals(s(R.string.error_missing_data), message())
        assertNull(activity.findViewById<RecyclerView>(R.id.basket_recyclerView).adapter)
        assertEquals(s(R.string.error_missing_data), checkout())
        place()
        SettingsHolder.regionalSettings = null
        // Keeping the old dialog shows that the renewed screen raised a new one for the missing
        // regional settings.
        val before = dialog()
        renew()
        assertNotSame(before, dialog())
        assertEquals(s(R.string.error_missing_data), message())
        assertNull(activity.findViewById<RecyclerView>(R.id.basket_recyclerView).adapter)
    }

    /** The stand-in API server on a data file; it prints its base url first. */
    private fun withServer(data: String, block: () -> Unit) {
        // Port 0 lets the server pick a free port; finally kills the process and deletes the data
        // file even if the block fails.
        val file = File.createTempFile("api", ".properties").apply { writeText(data) }
        val server = ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/StubApiServer.java", "0", file.path).redirectErrorStream(true).start()
        try {
            ApiConfig.baseUrl = server.inputStream.bufferedReader().readLine()
            block()
        } finally {
            server.destroy()
            file.delete()
        }
    }

    @Test
    fun storedPromoCodeReloadsTheClientOnStart() = withServer("client.name=Ann\nclient.phone=+1") {
        PromoCodeStore.save("NEW")
        start()
        idle { SessionStore.client != null }
        assertEquals("Ann", SessionStore.client!!.name)
    }

    private fun submit(code: String): String {
        // Comparing against the previous dialog object lets two submissions with the same message
        // still be told apart. The hidden progress bar shows that the request has ended.
        val before = dialog()
        val row = rows().last()
        row.findViewById<EditText>(R.id.basket_promo_code).setText(code)
        row.findViewById<View>(R.id.basket_promo_apply).performClick()
        idle { dialog() !== before }
        assertEquals(View.GONE, rows().last().findViewById<View>(R.id.basket_promo_progress).visibility)
        return message()
    }

    @Test
    fun promoCodeFlow() = withServer("client.usedCodes=OLD\nclient.orders=1\noffer.5.limit=1\noffer.5.uses=1\noffer.6.firstPurchaseOnly=true") {
        App.instance.cart.order = CartOrder(listOf(SpecialOffer(id = 3, promoCode = "OLD"), SpecialOffer(id = 4, promoCode = "NEW"),
            SpecialOffer(id = 5, promoCode = "LIMIT"), SpecialOffer(id = 6, promoCode = "FIRST")))
        start()
        assertEquals(s(R.string.error_special_offer_promo_reuse), submit("OLD"))
        assertEquals(s(R.string.error_special_offer_promo_expired), submit("LIMIT"))
        assertEquals(s(R.string.error_special_offer_first_purchase), submit("FIRST"))
        // A rejected code stays rejected; NEW is accepted once and is then reported as already
        // added.
        assertEquals(s(R.string.error_special_offer_promo_reuse), submit("OLD"))
        assertFalse(basket.isPromoCodeValid("OLD"))
        assertEquals(s(R.string.special_offer_promo_code_added), submit("NEW"))
        assertTrue(basket.isPromoCodeValid("NEW"))
        assertEquals(s(R.string.error_special_offer_promo_code_added), submit("NEW"))
    }

    @Test
    fun promoCodeWithoutServerShowsLoadingError() {
        App.instance.cart.order = CartOrder(listOf(SpecialOffer(id = 4, promoCode = "NEW")))
        start()
        // Without withServer no server answers, so the request fails and NEW is not applied.
        assertEquals(s(R.string.error_loading), submit("NEW"))
        assertFalse(basket.isPromoCodeValid("NEW"))
    }
}
