/*
 * Logs basket-screen events as named entries without values: clearing the basket, and opening,
 * closing or leaving the price details for the menu.
 */
package app.client.analytics.events

object BasketAnalytics {
    fun clearStart() = AnalyticsLog.event("basket_clear_start")

    fun clearConfirm() = AnalyticsLog.event("basket_clear_confirm")

    fun clearCancel() = AnalyticsLog.event("basket_clear_cancel")

    fun priceDetailsOpen() = AnalyticsLog.event("basket_price_details_open")

    fun priceDetailsClose() = AnalyticsLog.event("basket_price_details_close")

    fun priceDetailsMenu() = AnalyticsLog.event("basket_price_details_menu")
}
