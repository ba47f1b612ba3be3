/*
 * Creates the shared domain objects once per process. On start, it publishes itself in instance
 * and gives ResourceStrings the context it needs.
 */
package app.client

import android.app.Application
import app.client.data.remote.ClientInfoService
import app.common.utils.ResourceStrings
import com.norneno.domain.Basket
import com.norneno.domain.cache.Cart
import com.norneno.domain.form.OfferLoader

/**
 * Holds the app-wide single basket, cart, offer loader and client-info service.
 */
class App : Application() {
    val basket = Basket()
    val cart = Cart()
    val offerLoader = OfferLoader()
    val clientInfoService = ClientInfoService()

    override fun onCreate() {
        super.onCreate()
        // instance is lateinit, so reading App.instance before onCreate runs throws.
        instance = this
        ResourceStrings.init(this)
    }

    companion object {
        lateinit var instance: App
    }
}
