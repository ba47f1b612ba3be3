/*
 * Gives the current moment as a Calendar in the default time zone.
 */
package com.norneno.domain.time

import java.util.Calendar

object DateHelper {
    fun getNow(): Calendar = Calendar.getInstance()
}
