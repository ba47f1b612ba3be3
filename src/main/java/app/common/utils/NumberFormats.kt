package app.common.utils

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/** A price with two decimals: 12.5 -> "12.50". */
fun Double.formatPrice(): String = DecimalFormat("0.00", DecimalFormatSymbols(Locale.US)).format(this)

/** A percent value without needless decimals: 10.0 -> "10", 12.5 -> "12.5" (no '%' sign). */
fun Double.formatPercent(): String = DecimalFormat("0.##", DecimalFormatSymbols(Locale.US)).format(this)
