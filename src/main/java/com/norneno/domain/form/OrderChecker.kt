package com.norneno.domain.form

import com.norneno.data.dto.delivery.TimePeriod
import com.norneno.domain.time.DateHelper
import com.norneno.domain.time.TimeParser
import java.util.Calendar

/**
 * Whether an order can be placed now for the given context.
 */
class OrderChecker(private val context: OrderContext) {
    /**
     * The delivery zone must belong to the organization.
     */
    fun check(): Boolean {
        return context.deliveryZone.cityId == context.organization.id
    }

    fun isOffline(): Boolean {
        return context.deliveryInfo.isOffline
    }

    fun isPickupOpen(): Boolean {
        return isNowWithin(context.organization.pickupHours)
    }

    fun isDeliveryOpen(): Boolean {
        return isNowWithin(context.deliveryInfo.deliveryHours)
    }

    /**
     * The opening minute is inside the hours, the closing minute is not.
     */
    private fun isNowWithin(hours: String): Boolean {
        val calendar = DateHelper.getNow()
        // Builds "H:M" without padding. For example, 9:05 becomes "9:5", which TimeParser reads as
        // 545 minutes.
        val now = TimeParser.parse("${calendar.get(Calendar.HOUR_OF_DAY)}:${calendar.get(Calendar.MINUTE)}")
        val period = TimePeriod(hours)
        // For example, with 10:00-22:00 the shop is open from minute 600 through minute 1319.
        return now >= period.begin && now < period.end
    }
}
