package app.client.util

import java.util.Locale

/**
 * The number with two decimals and a dot, as the analytics events take prices.
 */
fun Double.formatFull(): String {
    // Locale.US keeps the dot under any device locale: 3.456 gives "3.46".
    return String.format(Locale.US, "%.2f", this)
}

fun isNullOrEmpty(value: String?): Boolean {
    return value == null || value.isEmpty()
}
