/*
 * Decides which special offers apply to the current basket, how many times each applies and which
 * basket units they cover, writes the resulting per-item discounts onto basket items, and builds
 * the user-facing texts for offers, errors and applied discounts. updateOffers takes the offers of
 * the cart's current order, optionally drops those failing checkOfferError, hands them to
 * offerLoader and, when the load finishes, keeps only offers whose onlineOfferError is NONE.
 * calculateDiscounts builds on that: it clears every basket item's offers and re-applies them. The
 * same selectItemsForOffer, countApplicationsInBasket and takeItems helpers serve both the checks
 * and the discount pass, and free items are excluded from them. The two callback fields and the
 * dialog field are shared by all calls, and each new call replaces the stored callback.
 */
package com.norneno.domain.form

import android.content.Context
import androidx.appcompat.app.AlertDialog
import app.common.data.prefs.UserPreferences
import app.common.ui.dialogs.builder.DialogBuilderHost
import app.common.ui.dialogs.builder.setup
import app.common.ui.dialogs.builder.show
import app.common.ui.views.offers.FreeItemChooserView
import app.common.utils.ResourceStrings
import app.common.utils.formatPercent
import app.common.utils.formatPrice
import app.common.utils.showDialog
import app.common.utils.showViewDialog
import by.NorneNo.MinskIpKlachekAn.R
import com.norneno.data.dto.cart.CartItem
import com.norneno.data.dto.cart.CartSpecialOffer
import com.norneno.data.dto.cart.CartSpecialOfferType
import com.norneno.data.dto.delivery.TimePeriod
import com.norneno.data.dto.foods.CategoryFood
import com.norneno.data.dto.history.HistoryDiscountType
import com.norneno.data.dto.history.HistoryOfferType
import com.norneno.data.dto.history.HistorySpecialOffer
import com.norneno.data.dto.specialOffers.OfferDeliveryMethod
import com.norneno.data.dto.specialOffers.SpecialOffer
import com.norneno.data.dto.specialOffers.SpecialOfferError
import com.norneno.data.dto.specialOffers.SpecialOfferType
import com.norneno.domain.Basket
import com.norneno.domain.cache.Cart
import com.norneno.domain.time.DateHelper
import com.norneno.domain.time.DayOfWeekHelper
import com.norneno.domain.time.TimeParser
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.floor
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Works on the shared cart and basket passed in: reads basket items for every check, writes offers
 * and discounts back into the basket, and uses priceCalculator for every price comparison and sum.
 */
class SpecialOfferManager(private val cart: Cart, private val priceCalculator: PriceCalculator, private val basket: Basket, private val offerLoader: OfferLoader) {
    /**
     * Set by updateOffers and cleared by reset; it is read only when offerLoader completes, so
     * whatever value it holds at that moment is the one called.
     */
    private var onOffersLoaded: ((List<SpecialOffer>) -> Unit)? = null
    /**
     * Set by calculateDiscounts and invoked after the discounts have been written to the basket;
     * reset clears it.
     */
    private var onDiscountsCalculated: ((List<SpecialOffer>) -> Unit)? = null
    /**
     * The free-item chooser currently on screen; applyFreeItemOffer does nothing while it is
     * showing, and a click in the chooser dismisses it.
     */
    private var dialog: AlertDialog? = null

    /**
     * Message for ITEMS_IN_BASKET: the template is chosen by oneItemFromConditions, and the
     * condition items are listed as "name - parameter description" separated by commas; when the
     * offer has no condition items, the generic promo-not-found text is returned instead.
     */
    private fun describeItemsInBasketError(offer: SpecialOffer): String {
        val errorTemplate = if (offer.oneItemFromConditions) {
            ResourceStrings.getString(R.string.error_special_offer_items_basket)
        } else {
            ResourceStrings.getString(R.string.error_special_offer_items_basket_have_one)
        }
        val conditions = offer.offerIds
        val items = conditions?.itemsCart
        if (items != null && items.isNotEmpty()) {
            val parts = ArrayList<String>()
            parts.add(String.format(errorTemplate, items.joinToString(", ", transform = CartItemDescriptionMapper)))
            // With itemCount of 0 or 1, the item list alone states the condition, so no count
            // sentence is added; otherwise both sentences are joined with ". ".
            if (offer.itemCount <= 1) {
                return parts[0]
            }
            parts.add(describeCountCondition(offer))
            return parts.joinToString(". ")
        }
        return ResourceStrings.getString(R.string.error_special_offer_promo_not_found)
    }

    /**
     * Sums the prices of non-free basket items that pass both filters; a null or empty category
     * list or item list matches every item, e.g. categories [3] and no item ids sum every item of
     * category 3.
     */
    private fun sumMatchingItems(offer: SpecialOffer): Double {
        val offerIds = offer.offerIds
        val categories = offerIds?.categories
        val items = offerIds?.items
        val candidates = basket.getItems().filterNot { it.isFreeItem }
        return candidates.sumOf { item ->
            val inCategories = categories.isNullOrEmpty() || categories.any { it == item.categoryId }
            val inItems = items.isNullOrEmpty() || items.any { it == item.parameterId }
            if (inCategories && inItems) {
                priceCalculator.calculatePrice(item)
            } else {
                0.0
            }
        }
    }

    /**
     * Only category-based offers are checked here; an offer without categories passes, and
     * otherwise at least one full application must fit in the basket.
     */
    private fun checkCategoriesInBasket(offer: SpecialOffer): Boolean {
        if (!offer.fromCategories()) {
            return true
        }
        val size = offer.offerIds?.categories?.size ?: 0
        if (size <= 0) {
            return true
        }
        return countApplicationsInBasket(offer, basket.getItems()) > 0
    }

    /**
     * Mirror of checkCategoriesInBasket for item-based offers: category offers and offers without
     * item ids pass, others need at least one application.
     */
    private fun checkItemsInBasket(offer: SpecialOffer): Boolean {
        if (offer.fromCategories()) {
            return true
        }
        val size = offer.offerIds?.items?.size ?: 0
        if (size <= 0) {
            return true
        }
        return countApplicationsInBasket(offer, basket.getItems()) > 0
    }

    /**
     * Both bounds are inclusive, and a missing bound becomes 0 or Double.MAX_VALUE; e.g. fromSum
     * 20 with no toSum rejects a basket of 19.99 and accepts 20.0. If fromSum exceeds toSum the
     * range is empty and the check always fails.
     */
    private fun checkSumRange(offer: SpecialOffer): Boolean {
        val offerMinSum: Double = offer.fromSum ?: 0.0
        val offerMaxSum: Double = offer.toSum ?: Double.MAX_VALUE

        var sum = 0.0
        // Only when both flags are set is the sum limited to items matching the offer's
        // conditions; otherwise every basket line, free ones included, is priced.
        if (offer.fromToSumsItemsFromConditions && offer.isTypeSumForConditions) {
            sum = sumMatchingItems(offer)
        } else {
            for (item in basket.getItems()) {
                sum += priceCalculator.calculatePrice(item)
            }
        }

        return sum in offerMinSum..offerMaxSum
    }

    /**
     * Count sentence: the one-from-conditions wording gets the bare number, while the other
     * wording gets a pluralized product count such as "3 products".
     */
    private fun describeCountCondition(offer: SpecialOffer): String {
        return if (offer.oneItemFromConditions) {
            String.format(ResourceStrings.getString(R.string.info_special_offer_one_from_condition), offer.itemCount.toString())
        } else {
            // The quantity is passed twice: once to pick the plural form and once as the format
            // argument.
            val count: String = ResourceStrings.getQuantityString(R.string.plurals_product_count_zero, offer.itemCount, offer.itemCount)
            String.format(ResourceStrings.getString(R.string.info_special_offer_not_one_from_condition), count)
        }
    }

    /**
     * Message for CATEGORIES_IN_BASKET, built like describeItemsInBasketError but listing category
     * names; falls back to promo-not-found when the offer names no categories.
     */
    private fun describeCategoriesError(offer: SpecialOffer): String {
        val errorTemplate = if (offer.oneItemFromConditions) {
            ResourceStrings.getString(R.string.error_special_offer_categories_basket)
        } else {
            ResourceStrings.getString(R.string.error_special_offer_categories_basket_one_item)
        }
        val conditions = offer.offerIds
        val categories = conditions?.categoriesFood
        if (categories != null && categories.isNotEmpty()) {
            val parts = ArrayList<String>()
            parts.add(String.format(errorTemplate, categories.joinToString(", ", transform = CategoryFoodNameMapper)))
            if (offer.itemCount <= 1) {
                return parts[0]
            }
            parts.add(describeCountCondition(offer))
            return parts.joinToString(". ")
        }
        return ResourceStrings.getString(R.string.error_special_offer_promo_not_found)
    }

    /**
     * Names the start date only when the offer has not started yet; an expired offer, or one with
     * no start date, gets the generic date message.
     */
    private fun describeDateError(offer: SpecialOffer): String {
        val dateFrom = offer.dateAvailable
        val current = Calendar.getInstance().time
        if (dateFrom != null && dateFrom.time > current.time) {
            return String.format(ResourceStrings.getString(R.string.error_special_offer_date_from), DateFormatter.formatDate(dateFrom))
        }

        return ResourceStrings.getString(R.string.error_special_offer_date)
    }

    fun getCart(): Cart {
        return this.cart
    }

    /**
     * Reloads with zero bonuses, delivery assumed and no local filtering, so every order offer
     * goes to the loader and the basket is left untouched; the callback is cleared.
     */
    fun reload() {
        updateOffers(0.0, true, false, null)
    }

    /**
     * Builds the full offer text: a main sentence from the type's template, an optional list of
     * conditions, and an optional count sentence, each ending in a period and joined by spaces. An
     * offer without a type yields an empty string.
     */
    fun describeOffer(offer: SpecialOffer): String {
        var names = ""
        // Fixed discounts print as a price and percent ones as a percentage followed by '%'; a
        // missing discount prints as "" for fixed and "0%" for percent.
        val discount: String = if (offer.isFixedDiscountType) {
            offer.discount?.formatPrice() ?: ""
        } else {
            (offer.discount?.formatPercent() ?: "0") + '%'
        }

        val type: SpecialOfferType = offer.type ?: return ""
        val template: String = ResourceStrings.getString(type.messageRes)
        val args: MutableList<String> = ArrayList()
        // Names of the action items, the free items to choose from or the discounted items, reused
        // by several branches below.
        val description: String = offer.ids?.action?.itemsCart?.joinToString(", ", transform = CartItemNameMapper) ?: ""
        // The when is used as a value without else, so every SpecialOfferType constant needs a
        // branch here; each branch supplies arguments in the order its string template expects.
        val text = when (type) {
            SpecialOfferType.FREE_ITEM_TO_CHOOSE -> String.format(template, description)
            SpecialOfferType.FREE_ITEM_TO_CHOOSE_IF_BUY_ITEMS -> {
                offer.ids?.condition?.itemsCart?.let { cartItems ->
                    names = cartItems.joinToString(", ", transform = CartItemNameMapper)
                }
                String.format(template, description, names)
            }
            SpecialOfferType.FREE_ITEM_TO_CHOOSE_IF_BUY_ITEMS_FROM_CATEGORIES -> {
                val categories = offer.ids?.condition?.categoriesFood
                names = categories?.joinToString(", ", transform = CategoryFoodNameMapper) ?: ""
                String.format(template, description, names)
            }
            SpecialOfferType.FIXED_DISCOUNT_ON_ALL_ORDER, SpecialOfferType.PERCENT_DISCOUNT_ON_ALL_ORDER -> {
                String.format(template, discount)
            }
            SpecialOfferType.FIXED_DISCOUNT_ON_ITEMS_FROM_CATEGORIES, SpecialOfferType.PERCENT_DISCOUNT_ON_ITEMS_FROM_CATEGORIES -> {
                val categories = offer.ids?.action?.categoriesFood
                names = categories?.joinToString(", ", transform = CategoryFoodNameMapper) ?: ""
                String.format(template, discount, names)
            }
            SpecialOfferType.FIXED_DISCOUNT_ON_ITEMS, SpecialOfferType.PERCENT_DISCOUNT_ON_ITEMS -> {
                String.format(template, discount, description)
            }
            SpecialOfferType.FIXED_DISCOUNT_ON_NEXT_ITEM, SpecialOfferType.PERCENT_DISCOUNT_ON_NEXT_ITEM -> {
                String.format(template, discount, description, offer.itemCount.toString())
            }
            SpecialOfferType.FIXED_DISCOUNT_ON_NEXT_ITEM_FROM_CATEGORIES, SpecialOfferType.PERCENT_DISCOUNT_ON_NEXT_ITEM_FROM_CATEGORIES -> {
                val nextItemCategories = offer.ids?.action?.categoriesFood
                names = nextItemCategories?.joinToString(", ", transform = CategoryFoodNameMapper) ?: ""
                String.format(template, discount, names, offer.itemCount.toString())
            }
        }
        args.add(text)

        // Conditions gathered in a fixed order: authorization, bonuses, days, time, sum, then
        // pickup or courier.
        val conditions: MutableList<String> = ArrayList()
        if (offer.authorizedUsersEnabled) {
            conditions.add(ResourceStrings.getString(R.string.info_special_offer_authorized))
        }

        if (!offer.workWithPayBonusesEnabled) {
            conditions.add(ResourceStrings.getString(R.string.info_special_offer_not_work_bonuses))
        }

        // Passing false selects the informational day wording; a null or empty result means no day
        // restriction is listed.
        val days: String? = describeDays(offer, false)
        if (!days.isNullOrEmpty()) {
            conditions.add(days)
        }

        val glued = offer.timePeriod?.glued
        if (!glued.isNullOrEmpty()) {
            conditions.add(String.format(ResourceStrings.getString(R.string.info_special_offer_time), glued))
        }

        val sumCondition: String? = describeSum(offer, false)
        if (!sumCondition.isNullOrEmpty()) {
            conditions.add(sumCondition)
        }

        if (offer.deliveryMethod == OfferDeliveryMethod.PICKUP) {
            conditions.add(ResourceStrings.getString(R.string.info_special_offer_pickup))
        }

        if (offer.deliveryMethod == OfferDeliveryMethod.COURIER) {
            conditions.add(ResourceStrings.getString(R.string.info_special_offer_delivery))
        }

        // Prefixing only the first entry and joining with ";\n-" renders a dashed list, e.g. ["A",
        // "B"] becomes "\n-A;\n-B"; the block is then preceded by a blank line.
        if (conditions.isNotEmpty()) {
            conditions[0] = "\n-" + conditions[0]
            val conditionsText = String.format(ResourceStrings.getString(R.string.info_special_offer_conditions), conditions.joinToString(";\n-"))
            args.add("\n\n$conditionsText")
        }

        // A count sentence is added only for itemCount above 1, in one of three wordings: a
        // pluralized count when any mix of units counts, a category wording, or an item wording
        // for one-from-conditions offers.
        if (offer.itemCount <= 1) {
            return this.joinWithPeriods(args)
        }
        val products = ResourceStrings.getQuantityString(R.string.plurals_product_count_zero, offer.itemCount, offer.itemCount)
        if (!offer.oneItemFromConditions) {
            val countText = String.format(ResourceStrings.getString(R.string.info_special_offer_not_one_from_condition), products)
            args.add("\n$countText")
            return this.joinWithPeriods(args)
        }
        if (offer.fromCategories()) {
            val countText = String.format(ResourceStrings.getString(R.string.info_special_offer_one_from_condition_from_categories), offer.itemCount.toString())
            args.add("\n$countText")
            return this.joinWithPeriods(args)
        }
        val countText = String.format(ResourceStrings.getString(R.string.info_special_offer_one_from_condition), offer.itemCount.toString())
        args.add("\n$countText")
        return this.joinWithPeriods(args)
    }

    /**
     * Runs updateOffers with local filtering and basket binding, then, on the loaded offers,
     * removes every item's existing offers before applying each discount offer again, so repeated
     * calls do not stack discounts.
     */
    fun calculateDiscounts(bonusSum: Double, delivery: Boolean, callback: ((List<SpecialOffer>) -> Unit)?) {
        onDiscountsCalculated = callback
        updateOffers(bonusSum, delivery, true) { list ->
            for (item in basket.getItems()) {
                item.clearItemOffers()
            }

            // Free items never receive discounts and are also excluded when the selected copies
            // are mapped back to basket lines.
            val cartItems = basket.getItems().filterNot { it.isFreeItem }

            for (offer in list) {
                // Reads as: skip non-discount offers, and skip promo offers whose code the basket
                // does not accept.
                if (!offer.isDiscount || offer.isPromo && !basket.isPromoCodeValid(offer.promoCode)) {
                    continue
                }

                // Offers without a discount value are skipped entirely.
                var discount = offer.discount ?: continue
                val applications = countApplicationsInBasket(offer, cartItems)
                val selectedItems = selectItemsForOffer(offer, cartItems)
                if (applications > 0 && selectedItems.isNotEmpty()) {
                    // Both checks are needed: the application count may be positive while no units
                    // qualify, for example when their cart settings disallow discounts.
                    val type: CartSpecialOfferType = if (offer.isFixedDiscountType) CartSpecialOfferType.DISCOUNT_FIXED else CartSpecialOfferType.DISCOUNT_PERCENT
                    if (offer.isFixedDiscountType) {
                        // Total units across the selected copies; for a fixed discount of 3.0
                        // applied twice over 4 units, each unit gets 1.5. Percent discounts keep
                        // their value unchanged.
                        var sum = 0
                        for (item in selectedItems) {
                            sum += item.count
                        }
                        // spread the fixed discount over every selected unit
                        discount = discount * applications.toDouble() / sum.toDouble()
                    }

                    for (item in selectedItems) {
                        // Selected entries are copies, so each is matched back to the first
                        // non-free basket line with the same chosen parameter; copies with no such
                        // line are skipped.
                        val basketItem = cartItems.firstOrNull { it.chosenParameter.sameWithParameter(item.chosenParameter) } ?: continue
                        // The offer is stored with the copy's unit count, which can be lower than
                        // the basket line's count when only part of the line qualifies.
                        val sale = CartSpecialOffer(offer.name ?: "", item.count, discount, type)
                        basketItem.addSpecialOffers(sale)
                    }
                }
            }

            // Calls the field rather than the argument, so a later calculateDiscounts call
            // replaces the callback for a load still pending.
            onDiscountsCalculated?.invoke(list)
        }
    }

    /**
     * Turns an error code into display text; NONE yields null, and DAY_WORK or SUM also yield null
     * when the offer has no valid days or no positive sum bound.
     */
    fun describeError(offer: SpecialOffer, code: SpecialOfferError): String? {
        return when (code) {
            SpecialOfferError.PROMO_COUNT -> ResourceStrings.getString(R.string.error_special_offer_promo_expired)
            SpecialOfferError.FIRST_PURCHASE -> ResourceStrings.getString(R.string.error_special_offer_first_purchase)
            SpecialOfferError.PROMO_REUSE -> ResourceStrings.getString(R.string.error_special_offer_promo_reuse)
            SpecialOfferError.AUTHORIZED -> ResourceStrings.getString(R.string.error_special_offer_authorized)
            SpecialOfferError.WORK_WITH_BONUSES -> ResourceStrings.getString(R.string.error_special_offer_work_with_bonuses)
            SpecialOfferError.DATE_WORK -> describeDateError(offer)
            SpecialOfferError.DAY_WORK -> describeDays(offer)
            SpecialOfferError.TIME_WORK -> {
                val template = ResourceStrings.getString(R.string.error_special_offer_time)
                template.format(offer.timePeriod?.glued ?: "")
            }
            SpecialOfferError.SUM -> describeSum(offer)
            SpecialOfferError.ITEMS_IN_BASKET -> describeItemsInBasketError(offer)
            SpecialOfferError.CATEGORIES_IN_BASKET -> describeCategoriesError(offer)
            SpecialOfferError.PICKUP -> ResourceStrings.getString(R.string.error_special_offer_pickup)
            SpecialOfferError.DELIVERY -> ResourceStrings.getString(R.string.error_special_offer_delivery)
            SpecialOfferError.NO_ITEMS_FOR_FREE_ITEM -> ResourceStrings.getString(R.string.error_special_offer_promo_not_found)
            SpecialOfferError.NONE -> null
        }
    }

    /**
     * Converts stored day numbers into localized short day names by setting one Calendar to each
     * day and formatting it with the "EEE" pattern; entries that are not integers are dropped, and
     * null is returned when none remain.
     */
    private fun describeDays(offer: SpecialOffer, isError: Boolean = true): String? {
        val daysOfWeek = offer.daysOfWeek
        if (daysOfWeek != null && daysOfWeek.isNotEmpty()) {
            val template = if (isError) {
                ResourceStrings.getString(R.string.error_special_offer_day)
            } else {
                ResourceStrings.getString(R.string.info_special_offer_day)
            }

            val calendar = Calendar.getInstance()
            val dayFormat = SimpleDateFormat("EEE", Locale.getDefault())
            val dayNames = daysOfWeek.map { day ->
                val dayNumber = day.toIntOrNull()
                if (dayNumber != null) {
                    DayOfWeekHelper.setDay(calendar, dayNumber)
                    dayFormat.format(calendar.time)
                } else {
                    null
                }
            }.filterNotNull()

            if (dayNames.isEmpty()) {
                return null
            }
            return String.format(template, dayNames.joinToString(", "))
        }
        return null
    }

    /**
     * Describes the sum condition only when a bound is above zero; zero or negative bounds are
     * treated as absent. Results look like "from X", "to Y" or "from X to Y".
     */
    private fun describeSum(offer: SpecialOffer, isError: Boolean = true): String? {
        val minSum = offer.fromSum
        val maxSum = offer.toSum
        if ((minSum != null && minSum > 0) || (maxSum != null && maxSum > 0)) {
            val info = if (isError) {
                ResourceStrings.getString(R.string.error_special_offer_sum)
            } else {
                ResourceStrings.getString(R.string.info_special_offer_sum)
            }

            var from = ""
            if (minSum != null && minSum > 0) {
                from = String.format(ResourceStrings.getString(R.string.general_from), minSum.formatPrice())
            }

            if (maxSum != null && maxSum > 0) {
                var to = ""
                // The space is added only when a "from" part precedes the "to" part.
                if (from.isNotEmpty()) {
                    to += " "
                }
                to += String.format(ResourceStrings.getString(R.string.general_to), maxSum.formatPrice())
                from += to
            }

            return String.format(info, from)
        } else {
            return null
        }
    }

    /**
     * Non-free-item offers grant nothing; otherwise the count is the number of applications, which
     * is always 1 for FREE_ITEM_TO_CHOOSE.
     */
    fun countFreeItems(offer: SpecialOffer): Int {
        if (!offer.isFreeItemType) return 0

        return countApplicationsInBasket(offer, basket.getItems())
    }

    /**
     * Returns the first failing rule in a fixed order: server error, missing free items, delivery
     * method, authorization, bonuses, date, day, time, sum, items, categories. Null means the
     * offer applies. The default arguments read the login state and the current time at each call.
     */
    fun checkOfferError(offer: SpecialOffer, isDelivery: Boolean, bonusSum: Double, isAuthorized: Boolean = UserPreferences.isAuthorized(), currentDate: Calendar = DateHelper.getNow()): SpecialOfferError? {
        val onlineError = offer.onlineOfferError
        // A server result of NONE counts as no error, so the local checks still run.
        if (onlineError != null && onlineError != SpecialOfferError.NONE) {
            return onlineError
        }

        if (offer.isFreeItemType) {
            val freeItems: List<CartItem> = offer.ids?.action?.itemsCart ?: emptyList()
            if (freeItems.isEmpty()) {
                return SpecialOfferError.NO_ITEMS_FOR_FREE_ITEM
            }
        }

        // A pickup-only offer fails during delivery and a courier-only offer fails for pickup;
        // offers with another delivery method pass both checks.
        if (offer.deliveryMethod == OfferDeliveryMethod.PICKUP && isDelivery) {
            return SpecialOfferError.PICKUP
        }
        if (offer.deliveryMethod == OfferDeliveryMethod.COURIER && !isDelivery) {
            return SpecialOfferError.DELIVERY
        }
        if (offer.authorizedUsersEnabled && !isAuthorized) {
            return SpecialOfferError.AUTHORIZED
        }
        // Any positive bonus payment rules out offers that do not work with bonuses.
        if (!offer.workWithPayBonusesEnabled && bonusSum > 0) {
            return SpecialOfferError.WORK_WITH_BONUSES
        }
        if (!this.isWithinDates(offer, currentDate)) {
            return SpecialOfferError.DATE_WORK
        }
        if (!this.isDayAllowed(currentDate, offer)) {
            return SpecialOfferError.DAY_WORK
        }
        if (!this.isTimeAllowed(currentDate, offer)) {
            return SpecialOfferError.TIME_WORK
        }
        if (!this.checkSumRange(offer)) {
            return SpecialOfferError.SUM
        }
        if (!this.checkItemsInBasket(offer)) {
            return SpecialOfferError.ITEMS_IN_BASKET
        }
        if (!this.checkCategoriesInBasket(offer)) {
            return SpecialOfferError.CATEGORIES_IN_BASKET
        }
        return null
    }

    /**
     * Adds a trailing period to every part that lacks one, then joins the parts with spaces, e.g.
     * ["Gift", "x."] becomes "Gift. x.".
     */
    private fun joinWithPeriods(parts: List<String>): String {
        return parts.joinToString(separator = " ", transform = PeriodSuffixer)
    }

    /**
     * Both dates are inclusive; a missing start or end date leaves that side open.
     */
    private fun isWithinDates(offer: SpecialOffer, currentDate: Calendar): Boolean {
        val now = currentDate.time
        val dateFrom = offer.dateAvailable
        val dateTo = offer.dateExpiration
        if (dateFrom != null && now.time < dateFrom.time) {
            return false
        }
        if (dateTo != null && now.time > dateTo.time) {
            return false
        }
        return true
    }

    /**
     * A null day list allows every day, while a non-null empty list allows none, because any
     * returns false on an empty list.
     */
    private fun isDayAllowed(calendar: Calendar, offer: SpecialOffer): Boolean {
        val currentDay: String = DayOfWeekHelper.dayName(calendar).toString()
        val daysOfWeek = offer.daysOfWeek
        if (daysOfWeek != null) {
            return daysOfWeek.any { it == currentDay }
        }
        return true
    }

    /**
     * Both ends of each period are exclusive, so at exactly the start or end time the offer does
     * not apply; the hour and minute are joined without zero padding before TimeParser parses
     * them.
     */
    private fun isTimeAllowed(calendar: Calendar, offer: SpecialOffer): Boolean {
        val splitted = offer.timePeriod?.splitted
        if (splitted != null && splitted.isNotEmpty()) {
            val currentTime = "${calendar.get(Calendar.HOUR_OF_DAY)}:${calendar.get(Calendar.MINUTE)}"
            val now = TimeParser.parse(currentTime)

            val periods = splitted.map { TimePeriod(it) }
            return periods.any { it.begin < now && it.end > now }
        }
        return true
    }

    // takes the cheapest items until the requested count is reached
    private fun takeItems(items: List<CartItem>, count: Int): List<CartItem> {
        // Items are sorted by the single-unit price from calculatePrice(item, false); a count of
        // zero or less returns nothing.
        if (items.isEmpty()) {
            return emptyList()
        }

        var taken = 0
        val result = ArrayList<CartItem>()

        val sorted = items.sortedWith(Comparator { left, right ->
            compareValues(
                priceCalculator.calculatePrice(left, false), priceCalculator.calculatePrice(
                    right,
                    false
                )
            )
        })

        for (currentItem in sorted) {
            if (taken >= count) {
                break
            }

            // The running total is checked before each item is taken, so the last item added may
            // overshoot, and its clone is trimmed; e.g. counts 2 and 3 with count 4 yield clones
            // of 2 and 2.
            taken += currentItem.count

            // Cloning keeps basket lines unchanged when the count is trimmed.
            val item = currentItem.clone()

            if (taken > count) {
                item.count = item.count - (taken - count)
            }

            result.add(item)
        }

        return result
    }

    /**
     * Number of times the offer fits in the given items: free items are ignored, the selected
     * units are divided by the number of conditions (for one-from-conditions item or category
     * types) and by itemCount (except for next-item types), then floored. E.g. two condition
     * items, itemCount 2 and 4 selected units give 4 / 2 / 2 = 1.
     */
    private fun countApplicationsInBasket(offer: SpecialOffer, items: List<CartItem>): Int {
        // These types apply once whatever the basket holds.
        if (offer.type == SpecialOfferType.FREE_ITEM_TO_CHOOSE || offer.type == SpecialOfferType.FIXED_DISCOUNT_ON_ALL_ORDER || offer.type == SpecialOfferType.PERCENT_DISCOUNT_ON_ALL_ORDER) {
            return 1
        }

        val basketItems = items.filterNot { it.isFreeItem }

        val itemsForOffer = selectItemsForOffer(offer, basketItems)
        if (itemsForOffer.isEmpty()) {
            return 0
        }

        val offerIds = offer.offerIds ?: return 0

        val conditionCount: Int = if (offer.oneItemFromConditions) {
            when (offer.type) {
                SpecialOfferType.FIXED_DISCOUNT_ON_ITEMS, SpecialOfferType.PERCENT_DISCOUNT_ON_ITEMS, SpecialOfferType.FREE_ITEM_TO_CHOOSE_IF_BUY_ITEMS -> {
                    offerIds.items?.size ?: 0
                }
                SpecialOfferType.FIXED_DISCOUNT_ON_ITEMS_FROM_CATEGORIES, SpecialOfferType.PERCENT_DISCOUNT_ON_ITEMS_FROM_CATEGORIES, SpecialOfferType.FREE_ITEM_TO_CHOOSE_IF_BUY_ITEMS_FROM_CATEGORIES -> {
                    offerIds.categories?.size ?: 0
                }
                else -> 0
            }
        } else {
            0
        }

        var totalCount = 0
        for (item in itemsForOffer) {
            totalCount += item.count
        }

        var applications = totalCount.toDouble()
        if (conditionCount > 0) {
            applications /= conditionCount.toDouble()
        }
        if (!offer.isNextItemType) {
            applications /= offer.itemCount.toDouble()
        }

        val result = floor(applications).toInt()
        // useOnlyOneTime caps the result at 1, but a result of 0 stays 0.
        return if (result > 1 && offer.useOnlyOneTime) 1 else result
    }

    /**
     * Picks the units an offer acts on, cheapest first where counts are limited; results are
     * mostly clones with adjusted counts. Whole-order types return the basket lines themselves.
     * Discount offers consider only units whose cart settings allow discounts.
     */
    private fun selectItemsForOffer(offer: SpecialOffer, items: List<CartItem>): List<CartItem> {
        val candidates = items.filterNot { it.isFreeItem }

        if (candidates.isEmpty()) {
            return emptyList()
        }
        if (offer.type == SpecialOfferType.FIXED_DISCOUNT_ON_ALL_ORDER || offer.type == SpecialOfferType.PERCENT_DISCOUNT_ON_ALL_ORDER) {
            return candidates.filter { it.cartSettings.discount }
        }

        val selected = ArrayList<CartItem>()
        // Starts at Int.MAX_VALUE when the smallest per-condition count is wanted, and at 0 when
        // counts are summed.
        var total = if (offer.oneItemFromConditions) Int.MAX_VALUE else 0
        val onlyDiscount = offer.isDiscount
        val offerIds = offer.offerIds ?: return emptyList()

        when (offer.type) {
            SpecialOfferType.FIXED_DISCOUNT_ON_NEXT_ITEM, SpecialOfferType.PERCENT_DISCOUNT_ON_NEXT_ITEM -> {
                val ids = offerIds.items
                if (ids.isNullOrEmpty()) {
                    return emptyList()
                }
                for (id in ids) {
                    for (item in candidates) {
                        // Lines with fewer units than itemCount cannot complete a set and are
                        // skipped.
                        if (item.parameterId != id || onlyDiscount && !item.cartSettings.discount || item.count < offer.itemCount) {
                            continue
                        }
                        // Each copy carries the number of complete sets, i.e. discounted units;
                        // with itemCount 3, a line of 7 gives 2.
                        val sets = floor(item.count.toDouble() / offer.itemCount.toDouble()).toInt()
                        val copy = item.clone()
                        copy.count = sets
                        selected.add(copy)
                    }
                }
                // One-time percent next-item offers keep only the single cheapest unit.
                if (offer.useOnlyOneTime && offer.isPercentDiscountType) {
                    return takeItems(selected, 1)
                }
                return selected
            }

            SpecialOfferType.FIXED_DISCOUNT_ON_NEXT_ITEM_FROM_CATEGORIES, SpecialOfferType.PERCENT_DISCOUNT_ON_NEXT_ITEM_FROM_CATEGORIES -> {
                val categories = offerIds.categories
                if (categories.isNullOrEmpty()) {
                    return emptyList()
                }
                for (categoryId in categories) {
                    for (item in candidates) {
                        if (item.categoryId != categoryId
                                || onlyDiscount && !item.cartSettings.discount
                                || item.count < offer.itemCount) {
                            continue
                        }
                        val sets = floor(item.count.toDouble() / offer.itemCount.toDouble()).toInt()
                        val copy = item.clone()
                        copy.count = sets
                        selected.add(copy)
                    }
                }
                if (offer.useOnlyOneTime && offer.isPercentDiscountType) {
                    return takeItems(selected, 1)
                }
                return selected
            }

            // Item-id types: with oneItemFromConditions every id must be present and each gets the
            // same number of units, otherwise all matching units are pooled and trimmed in the
            // shared tail below.
            SpecialOfferType.FIXED_DISCOUNT_ON_ITEMS, SpecialOfferType.PERCENT_DISCOUNT_ON_ITEMS, SpecialOfferType.FREE_ITEM_TO_CHOOSE_IF_BUY_ITEMS -> {
                val ids = offerIds.items
                if (ids.isNullOrEmpty()) {
                    return emptyList()
                }

                if (offer.oneItemFromConditions) {
                    val matched = ArrayList<CartItem>()
                    for (id in ids) {
                        val byParameter = filterItemsByParameter(candidates, onlyDiscount, id)
                        // A condition id with no matching unit makes the whole offer inapplicable.
                        if (byParameter.isEmpty()) {
                            return emptyList()
                        }
                        val count = byParameter.sumOf { it.count }
                        // Ids with fewer units than itemCount are skipped and do not lower the
                        // shared minimum.
                        if (count < offer.itemCount) {
                            continue
                        }
                        matched.addAll(takeItems(byParameter, count))
                        total = min(total, count)
                    }

                    if (total < 0) {
                        return emptyList()
                    }
                    // The smallest per-id count, rounded down to a multiple of itemCount, is taken
                    // from each id; e.g. ids with 5 and 3 units and itemCount 2 give a limit of 2
                    // units from each.
                    var limit = (floor(total.toDouble() / offer.itemCount.toDouble()) * offer.itemCount.toDouble()).roundToInt()
                    // One-time percent offers are limited to a single set of itemCount units per
                    // id.
                    if (offer.isPercentDiscountType && offer.useOnlyOneTime && limit > offer.itemCount) {
                        limit = offer.itemCount
                    }

                    for (id in ids) {
                        val byParameter = filterItemsByParameter(matched, onlyDiscount, id)
                        if (byParameter.isEmpty()) {
                            continue
                        }
                        selected.addAll(takeItems(byParameter, limit))
                    }
                    return selected
                }

                // Without oneItemFromConditions, all matching units of every id are pooled and
                // counted, and the shared tail below decides how many of the cheapest to keep.
                for (id in ids) {
                    val byParameter = filterItemsByParameter(candidates, onlyDiscount, id)
                    if (byParameter.isEmpty()) {
                        continue
                    }
                    val count = byParameter.sumOf { it.count }
                    selected.addAll(byParameter)
                    total += count
                }
            }

            SpecialOfferType.FIXED_DISCOUNT_ON_ITEMS_FROM_CATEGORIES, SpecialOfferType.PERCENT_DISCOUNT_ON_ITEMS_FROM_CATEGORIES, SpecialOfferType.FREE_ITEM_TO_CHOOSE_IF_BUY_ITEMS_FROM_CATEGORIES -> {
                val categories = offerIds.categories
                if (categories.isNullOrEmpty()) {
                    return emptyList()
                }

                if (offer.oneItemFromConditions) {
                    // cheapest items first, grouped by category. When the offer is a discount, units
                    // whose cart settings disallow discounts are left out of every group.
                    val itemsByCategory = candidates.filterNot { !it.cartSettings.discount && onlyDiscount }.sortedWith(Comparator { left, right ->
                        compareValues(
                            priceCalculator.calculatePrice(left, false),
                            priceCalculator.calculatePrice(right, false)
                        )
                    }).groupBy { it.categoryId }

                    // Every condition category must contain at least one eligible unit; otherwise
                    // nothing is selected.
                    for (categoryId in categories) {
                        val group = itemsByCategory[categoryId]
                        if (group == null || group.isEmpty()) {
                            return emptyList()
                        }
                        val count = group.sumOf { it.count }
                        if (count <= 0) {
                            return emptyList()
                        }
                        total = min(total, count)
                    }

                    // Same per-condition limit as for item ids: the smallest category count
                    // rounded down to a multiple of itemCount, taken from each category.
                    var limit = (floor(total.toDouble() / offer.itemCount.toDouble()) * offer.itemCount.toDouble()).roundToInt()
                    if (offer.isPercentDiscountType && offer.useOnlyOneTime && limit > offer.itemCount) {
                        limit = offer.itemCount
                    }

                    for (categoryId in categories) {
                        val group = itemsByCategory[categoryId]
                        if (group == null || group.isEmpty()) {
                            return emptyList()
                        }
                        selected.addAll(takeItems(group, limit))
                    }
                    return selected
                }

                // Without oneItemFromConditions, every eligible unit in any listed category is
                // pooled and counted.
                for (item in candidates) {
                    if (onlyDiscount && !item.cartSettings.discount) {
                        continue
                    }
                    if (categories.none { it == item.categoryId }) {
                        continue
                    }
                    selected.add(item)
                    total += item.count
                }
            }

            else -> {
            }
        }

        // Shared tail for pooled selections; other types reach it with nothing selected and return
        // empty.
        if (total <= 0) return emptyList()

        // Rounds the pooled count down to whole sets; e.g. 5 units with itemCount 2 keep 4, and
        // fewer than itemCount units keep none.
        var limit = (floor(total.toDouble() / offer.itemCount.toDouble()) * offer.itemCount.toDouble()).roundToInt()
        if (limit <= 0) return emptyList()

        // For one-time percent offers, on-items types are capped at one set of itemCount units.
        if (offer.isPercentDiscountType && offer.useOnlyOneTime) {
            val once = if (offer.isNextItemType) 1 else limit
            limit = if (offer.isOnItemsType && once > offer.itemCount) offer.itemCount else once
        }

        return if (selected.isEmpty()) {
            emptyList()
        } else {
            takeItems(selected, limit)
        }
    }

    /**
     * Clears the loader's state and both stored callbacks; an open chooser dialog is left as it
     * is.
     */
    fun reset() {
        offerLoader.reset()
        onOffersLoaded = null
        onDiscountsCalculated = null
    }

    /**
     * Returns units of one parameter, cheapest first by single-unit price; when onlyDiscount is
     * set, units whose cart settings disallow discounts are dropped.
     */
    private fun filterItemsByParameter(items: List<CartItem>, onlyDiscount: Boolean, parameterId: Int): List<CartItem> {
        val sorted = items.sortedWith(Comparator { left, right ->
            compareValues(priceCalculator.calculatePrice(left, false), priceCalculator.calculatePrice(right, false))
        })

        val result = mutableListOf<CartItem>()
        for (item in sorted) {
            if (item.parameterId == parameterId && (!onlyDiscount || item.cartSettings.discount)) {
                result.add(item)
            }
        }

        return result
    }

    /**
     * Non-free-item offers always return true; otherwise it compares the number of free-item lines
     * in the basket carrying this offer's id, lines rather than units, with the number of
     * applications.
     */
    fun isFreeItemsAvailable(offer: SpecialOffer): Boolean {
        if (!offer.isFreeItemType) {
            return true
        }

        val freeItemsInBasket = basket.getItems().filter { it.isFreeItem && it.offerId == offer.id }
        val freeItemCount = countFreeItems(offer)

        return freeItemsInBasket.size >= freeItemCount
    }

    /**
     * Stores the callback, optionally drops offers failing the local checks, and hands the rest to
     * offerLoader; a cart without a current order loads an empty list.
     */
    fun updateOffers(bonusSum: Double, delivery: Boolean, loadUserOffers: Boolean, callback: ((List<SpecialOffer>) -> Unit)?) {
        this.onOffersLoaded = callback
        // checkOfferError looks at onlineOfferError first, so the value left by the previous load
        // takes part in this pre-filter.
        val userOffers: List<SpecialOffer> = cart.currentOrder()?.specialOffers()?.filter { offer ->
            !(loadUserOffers && checkOfferError(offer, delivery, bonusSum) != null)
        } ?: emptyList()

        // The loader's result argument is ignored; validity is read from onlineOfferError on the
        // same offer objects, and offers whose value is null are dropped as well.
        offerLoader.load(userOffers) { _ ->
            val validOffers = userOffers.filter { it.onlineOfferError == SpecialOfferError.NONE }

            // Only when loadUserOffers is set does the basket receive the automatic subset, the
            // full valid list and this manager; bindOffers comes after setOffers and bindManager.
            if (loadUserOffers) {
                val automaticOffers = validOffers.filter { it.isAutomatic }
                basket.setAutomaticOffers(automaticOffers)
                basket.setOffers(validOffers)
                basket.bindManager(this)
                basket.bindOffers(this, validOffers)
            }

            onOffersLoaded?.invoke(validOffers)
        }
    }

    /**
     * Returns true for any free-item offer even if nothing is added, for example while a chooser
     * is already open.
     */
    fun tryShowFreeItemOffer(context: Context, offer: SpecialOffer, addIfOnePromo: Boolean = true): Boolean {
        if (offer.isFreeItemType) {
            this.applyFreeItemOffer(context, offer, addIfOnePromo)
            return true
        }

        return false
    }

    /**
     * Ignored while a chooser is open; shows an error when the offer has no free items, adds the
     * only free item directly for promo offers with autoAdd, and otherwise lets the user choose.
     */
    fun applyFreeItemOffer(context: Context, offer: SpecialOffer, autoAdd: Boolean) {
        if (dialog?.isShowing == true) {
            return
        }

        val freeItems: List<CartItem>? = offer.ids?.action?.itemsCart
        if (freeItems == null || freeItems.isEmpty()) {
            context.showDialog(R.string.error_special_offer_promo_not_found, callback = DialogShowCallback)
            return
        }

        if (freeItems.size == 1 && offer.isPromo && autoAdd) {
            // A clone is added so the basket line is separate from the offer's own item list.
            basket.addItem(freeItems[0].clone())
            return
        }

        showChooseItemDialog(context, freeItems)
    }

    /**
     * The dialog is kept in the field so later calls can see it is showing; a click adds a clone
     * of the chosen item and closes the dialog.
     */
    private fun showChooseItemDialog(context: Context, items: List<CartItem>) {
        val chooser = FreeItemChooserView(context)
        chooser.setItems(items)
        chooser.setClickListener { item ->
            basket.addItem(item.clone())
            dialog?.dismiss()
        }
        dialog = context.showViewDialog(
                ResourceStrings.getString(R.string.special_offer_free_items_choose), chooser,
                callback = DialogSetupCallback)
        dialog?.show()
    }

    /**
     * Formats already-applied discounts, from cart lines or order history, as a title line
     * followed by a refund line.
     */
    companion object OfferSummaryFormatter {
        fun describeCartOffer(offer: CartSpecialOffer): String {
            return buildOfferSummary(
                    title = offer.name,
                    amount = offer.discountAmount,
                    rawCount = offer.forCount,
                    isFixedDiscount = offer.type == CartSpecialOfferType.DISCOUNT_FIXED
            )
        }

        /**
         * Only DISCOUNT history entries are described, other types give null; a count text that is
         * not an integer falls back to 1.
         */
        fun describeHistoryOffer(offer: HistorySpecialOffer): String? {
            return when (offer.type) {
                HistoryOfferType.DISCOUNT -> buildOfferSummary(
                        title = offer.name,
                        amount = offer.discount?.amount,
                        rawCount = offer.discount?.count?.toIntOrNull(),
                        isFixedDiscount = offer.discount?.type == HistoryDiscountType.FIXED
                )
                else -> null
            }
        }

        /**
         * A missing count becomes 1 for both the plural label and the fixed total; e.g. a fixed
         * 1.50 over 3 positions shows 4.50. A missing fixed amount counts as 0, and a missing
         * percentage prints as 0.0.
         */
        private fun buildOfferSummary(
                title: String?,
                amount: Double?,
                rawCount: Int?,
                isFixedDiscount: Boolean
        ): String {
            val count = rawCount ?: 1
            val positionsLabel = ResourceStrings.getQuantityString(R.string.plurals_positions_zero, count, count)
            val builder = StringBuilder()
            builder.append("${ResourceStrings.getString(R.string.sale)}: ${title ?: ""}")
            builder.append('\n')
            if (isFixedDiscount) {
                val refundLabel = ResourceStrings.getString(R.string.order_action_part_refund)
                val refundTotal = (rawCount ?: 1).toDouble() * (amount ?: 0.0)
                builder.append("$refundLabel: ${refundTotal.formatPrice()} ($positionsLabel)")
            } else {
                val refundLabel = ResourceStrings.getString(R.string.order_action_part_refund)
                val percent = amount?.formatPercent() ?: 0.0
                builder.append("$refundLabel: $percent% ($positionsLabel)")
            }
            return builder.toString()
        }
    }

    /**
     * Formats a condition item as "name - parameter description" for the basket error messages.
     */
    private object CartItemDescriptionMapper : (CartItem) -> String {
        override fun invoke(cartItem: CartItem): String {
            return cartItem.name + " - " + cartItem.chosenParameter.fullDescription
        }
    }

    /**
     * Used by joinWithPeriods; a part already ending in "." is left unchanged.
     */
    private object PeriodSuffixer : (String) -> CharSequence {
        override fun invoke(value: String): CharSequence {
            return if (value.endsWith(".")) value else "$value."
        }
    }

    private object CategoryFoodNameMapper : (CategoryFood) -> String {
        override fun invoke(categoryFood: CategoryFood): String {
            return categoryFood.name
        }
    }

    private object CartItemNameMapper : (CartItem) -> String {
        override fun invoke(cartItem: CartItem): String {
            return cartItem.name
        }
    }

    /**
     * Dialog callback for the error dialog shown when a free-item offer has no items.
     */
    private object DialogShowCallback : (DialogBuilderHost) -> Unit {
        override fun invoke(builder: DialogBuilderHost) {
            builder.show {}
        }
    }

    /**
     * Sets the free-item chooser dialog to the wide width before its setup runs.
     */
    private object DialogSetupCallback : (DialogBuilderHost) -> Unit {
        override fun invoke(builder: DialogBuilderHost) {
            builder.setWidth(DialogBuilderHost.Width.WIDTH_BIG)
            builder.setup {}
        }
    }
}
