package com.norneno.domain.time

import java.util.Calendar

/**
 * Days of the week as ISO numbers: Monday = 1 ... Sunday = 7.
 */
object DayOfWeekHelper {
    fun setDay(calendar: Calendar, isoDay: Int) {
        // ISO 1 (Monday) becomes Calendar 2, and ISO 7 becomes 1.
        calendar.set(Calendar.DAY_OF_WEEK, isoDay % 7 + 1)
    }

    fun dayName(calendar: Calendar): Int {
        // Calendar 1 (Sunday) becomes ISO 7.
        return (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1
    }
}
