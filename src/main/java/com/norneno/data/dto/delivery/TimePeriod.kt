package com.norneno.data.dto.delivery

import com.norneno.domain.time.TimeParser

/**
 * A period of the day like "10:00-14:00"; begin and end are minutes of the day.
 */
class TimePeriod(period: String) {
    val begin: Int
    val end: Int

    init {
        // A period without "-" throws IndexOutOfBoundsException at parts[1].
        val parts = period.split("-")
        begin = TimeParser.parse(parts[0])
        end = TimeParser.parse(parts[1])
    }
}
