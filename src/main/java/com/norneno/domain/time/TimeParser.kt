package com.norneno.domain.time

object TimeParser {
    /**
     * "9:5" or "09:05" -> minutes of the day.
     */
    fun parse(time: String): Int {
        val parts = time.trim().split(":")
        // There are no checks: a missing ":" or non-digits throw, and "24:00" gives 1440.
        return parts[0].toInt() * 60 + parts[1].toInt()
    }
}
