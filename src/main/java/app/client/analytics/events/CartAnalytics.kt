/*
 * Logs items added to the cart, with price and currency, and removals.
 */
package app.client.analytics.events

object CartAnalytics {
    fun trackAdd(price: String, currency: String) = AnalyticsLog.event("cart_add", "price=$price", "currency=$currency")

    fun trackRemove() = AnalyticsLog.event("cart_remove")
}
