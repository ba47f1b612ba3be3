/*
 * Fills a screen's dependencies from the shared objects of the App instance.
 */
package com.norneno.domain.di.component

import app.basket.view.BasketFragment
import app.client.App
import com.norneno.domain.command.ClientInfoCommand
import com.norneno.presentation.feature.webpayment.activity.WebPaymentActivity

/**
 * Hands the app-wide objects to the screens that ask for them.
 */
class ActivityInjector {
    /**
     * Read once when the injector is built, so every injection hands out that App's objects.
     */
    private val app = App.instance

    fun inject(fragment: BasketFragment) {
        fragment.basket = app.basket
        fragment.clientInfoService = app.clientInfoService
        fragment.specialOfferChecker = app.offerLoader
        fragment.foodItemsCache = app.cart
        // Unlike the other fields, each injection gets a new command.
        fragment.clientInfoCommand = ClientInfoCommand()
    }

    /**
     * Nothing is injected into this activity.
     */
    @Suppress("UNUSED_PARAMETER")
    fun inject(activity: WebPaymentActivity) {
    }
}
