/*
 * Logs a click on the catalog link from the empty basket.
 */
package app.client.analytics.events

object EmptyBasketAnalytics {
    fun onCatalogClick() = AnalyticsLog.event("empty_basket_catalog_click")
}
