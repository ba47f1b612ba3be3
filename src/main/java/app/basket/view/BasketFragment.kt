/*
 * Shows the shopping basket screen: a list of cart entries, a button that leads to personal info
 * or to price details, a toolbar action that clears the basket, and promo code entry. When the
 * view is created, it builds an order checker, a price calculator and an offer manager from the
 * stored location and settings values, then hands them to the list adapter. While the screen is
 * started, it listens to the basket, and each change updates the visible views and recalculates
 * discounts, which then refreshes the adapter. A submitted promo code passes through a chain of
 * basket, offer list, local rule and server checks, and each step can end with its own dialog.
 */
package app.basket.view

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.client.analytics.events.BasketAnalytics
import app.client.analytics.events.CartAnalytics
import app.client.analytics.events.EmptyBasketAnalytics
import app.client.data.remote.model.ClientInfoResult
import app.client.data.store.LocationStore
import app.client.data.store.PromoCodeStore
import app.client.data.store.SettingsHolder
import app.client.ui.base.dialog.negativeButton
import app.client.ui.base.dialog.positiveButton
import app.client.ui.base.fragment.BaseFragment
import app.client.ui.feature.basket.adapter.BasketAdapter
import app.client.ui.feature.basket.dialog.PriceDetailsDialog
import app.client.util.formatFull
import app.client.util.getAttrColor
import app.client.util.getDrawable
import app.client.util.getThemeColor
import app.client.util.hideKeyboard
import app.client.util.isNullOrEmpty
import common.app.extensions.setVisible
import app.client.util.showDialog
import app.client.util.showErrorDialog
import app.client.util.showMessageDialog
import app.client.util.showTextDialog
import by.NorneNo.MinskIpKlachekAn.R
import com.norneno.data.dto.cart.CartItem
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.dto.specialOffers.SpecialOffer
import com.norneno.data.dto.specialOffers.SpecialOfferError
import com.norneno.domain.Basket
import com.norneno.domain.cache.Cart
import com.norneno.domain.command.ClientInfoCommand
import com.norneno.domain.di.component.ActivityInjector
import com.norneno.domain.exception.NoInternetException
import com.norneno.domain.form.OfferCalendar
import com.norneno.domain.form.OfferLoader
import com.norneno.domain.form.OrderChecker
import com.norneno.domain.form.OrderContext
import com.norneno.domain.form.PriceCalculator
import com.norneno.domain.form.SpecialOfferManager
import com.norneno.domain.network.callback.RequestCallback
import com.norneno.presentation.base.view.ProgressView
import com.norneno.presentation.feature.basket.view.adapter.BasketItemListener
import com.norneno.presentation.feature.personalinfo.activity.PersonalInfoActivity
import com.norneno.presentation.utils.ScreenLifecycle
import com.norneno.presentation.utils.animation.SlideItemAnimator
import com.sdsmdg.harjot.vectormaster.VectorMasterDrawable
import javax.inject.Inject

class BasketFragment : BaseFragment() {
    /**
     * Set from createAdapter in onViewCreated and stays null when the managers could not be built;
     * every use goes through a safe call, so refreshes are then skipped.
     */
    private var adapter: BasketAdapter? = null
    @Inject
    lateinit var specialOfferChecker: OfferLoader
    @Inject
    lateinit var foodItemsCache: Cart
    private var pageLifecycle: ScreenLifecycle? = null
    /**
     * Registered in onStart and removed in onStop, so basket changes drive refreshAll only while
     * the screen is started.
     */
    private val cartChangeListener = object : Basket.CartChangeListener {
        override fun onCartChanged() {
            refreshAll()
        }
    }
    /**
     * Null until onCreateOptionsMenu runs, so visibility updates made before the menu exists skip
     * it.
     */
    private var clearMenuItem: MenuItem? = null
    /**
     * Assigned only by initManagers; code that may run without it checks isInitialized first.
     */
    private lateinit var priceCalculator: PriceCalculator
    private lateinit var goToPersonalButton: View
    /**
     * Set together with orderChecker and priceCalculator in initManagers, so a non-null
     * offerManager means priceCalculator is initialized.
     */
    private var offerManager: SpecialOfferManager? = null
    private var orderChecker: OrderChecker? = null
    private var emptyImageView: View? = null
    @Inject
    lateinit var clientInfoCommand: ClientInfoCommand


    /**
     * All four location and settings values must be present. Otherwise orderChecker and
     * offerManager stay null, priceCalculator stays unassigned, and an error is shown instead.
     */
    private fun initManagers() {
        val organization = LocationStore.city
        val deliveryZone = LocationStore.district
        val regionSettings = SettingsHolder.regionalSettings
        val deliveryInfo = LocationStore.deliveryInfo
        if (organization != null && deliveryZone != null && regionSettings != null && deliveryInfo != null) {
            // One context is shared by the checker and the calculator, so both judge the order by
            // the same city, district and delivery info.
            val orderContext = OrderContext(organization, deliveryZone, deliveryInfo)
            orderChecker = OrderChecker(orderContext)
            val offerCalendar = OfferCalendar()
            priceCalculator = PriceCalculator(orderContext, offerCalendar)
            // Gets the same calculator and basket, so discounts are computed against the same
            // prices the screen shows.
            offerManager = SpecialOfferManager(foodItemsCache, priceCalculator, basket, specialOfferChecker)
        } else {
            showMissingDataError()
        }
    }

    /**
     * Needs both managers; because they are only ever set alongside priceCalculator, passing
     * priceCalculator below cannot hit an uninitialized property.
     */
    private fun createAdapter(): BasketAdapter? {
        var basketAdapter: BasketAdapter? = null
        val settings = SettingsHolder.regionalSettings
        val orderChecker = orderChecker
        val offerManager = offerManager
        if (settings != null && orderChecker != null && offerManager != null) {
            basketAdapter = BasketAdapter(basket, orderChecker, priceCalculator, offerManager, CartAdapterListener())
            // Fills the adapter once here, before onViewCreated attaches it to the list.
            basketAdapter.refresh(false)
        } else {
            showMissingDataError()
        }
        return basketAdapter
    }

    private fun getTotalSum(): Double {
        return basket.getTotalSum()
    }

    private fun isPickupSelected(): Boolean {
        return basket.isPickup
    }

    /**
     * Client info is only loaded when a promo code is stored, and its result only refreshes the
     * adapter.
     */
    private fun refreshClientInfo() {
        val promoCode = PromoCodeStore.current()
        if (promoCode == null || promoCode.isEmpty()) {
            return
        }

        val requestCallback = RequestCallback<ClientInfoResult?>()
        // Asks the callback to retry when the request fails, rather than ending on the first
        // error.
        requestCallback.setRetryOnError(true)
        requestCallback.onResult {
            adapter?.refresh()
        }

        clientInfoService.load(clientInfoCommand, requestCallback)
    }

    /**
     * Runs on every basket change: visibility is updated first, then discounts are recalculated,
     * and their callback refreshes the adapter.
     */
    private fun refreshAll() {
        updateGoToPersonalButton()
        loadOffers()
    }

    private fun confirmClearBasket() {
        BasketAnalytics.clearStart()
        // Analytics marks the start before the dialog, and later the confirm or cancel, depending
        // on which button is pressed.
        showDialog(R.string.basket_clean_confirm) { builder ->
            builder.positiveButton {

                // The fragment's view can be null if the dialog is confirmed after the view is
                // gone, so the keyboard is hidden only when a view exists.
                val view = view
                if (view != null) {
                    hideKeyboard(view)
                }
                basket.clear()
                BasketAnalytics.clearConfirm()
            }
            builder.negativeButton { BasketAnalytics.clearCancel() }
        }
    }

    private fun showPriceDetails() {
        BasketAnalytics.priceDetailsOpen()
        // The only caller runs after the isInitialized check in the button listener, so
        // priceCalculator is set here.
        val dialog = PriceDetailsDialog(context, basket, priceCalculator, isPickupSelected(), getTotalSum())
        dialog.setListener(object : PriceDetailsDialog.Listener {
            override fun onClose() {
                BasketAnalytics.priceDetailsClose()
            }

            override fun onOpenMenu() {
                BasketAnalytics.priceDetailsMenu()
                // When router is null, the menu press is still tracked but no navigation happens.
                router?.navigateTo(MenuTypeItem.MENU)
            }
        })
        dialog.show()
    }

    private fun loadOffers() {
        // The second argument means delivery, so it is the inverse of the pickup flag; with no
        // offer manager nothing is recalculated.
        offerManager?.calculateDiscounts(getTotalSum(), !isPickupSelected()) {
            adapter?.refresh()
        }
    }

    /**
     * Besides the button, this also toggles the clear action and the empty image: the button and
     * action are shown only for a non-empty basket, the image only for an empty one.
     */
    private fun updateGoToPersonalButton() {
        goToPersonalButton.setVisible(!basket.isEmpty)
        clearMenuItem?.isVisible = !basket.isEmpty
        emptyImageView?.setVisible(basket.isEmpty)
    }

    override fun getTitleRes(context: Context?): Int {
        return R.string.title_basket
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        val view = view
        if (view != null) {
            hideKeyboard(view)
        }

        // The keyboard is hidden before the lifecycle helper learns of the change.
        pageLifecycle?.onConfigurationChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is not called and the clear action never appears.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first makes the basket menu replace any items already present instead of adding
        // to them.
        menu.clear()
        inflater.inflate(R.menu.basket, menu)

        clearMenuItem = menu.findItem(R.id.action_basket_clear)
        clearMenuItem?.isVisible = !basket.isEmpty

        // The delete icon is tinted with the toolbar icon color taken from the current theme.
        @ColorInt val color = getAttrColor(context, R.attr.colorToolbarIcon)
        clearMenuItem?.setIcon(getDrawable(context, R.drawable.ic_delete_basket, color))
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Returning true marks the clear action as handled; any other item goes to the base class.
        return if (item.itemId == R.id.action_basket_clear) {
            confirmClearBasket()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onStart() {
        super.onStart()
        refreshClientInfo()
        loadOffers()
        basket.addListener(cartChangeListener)
        // The request to open personal info is consumed once
        val isPersonalInfoRequested = SettingsHolder.isPersonalInfoRequested
        SettingsHolder.isPersonalInfoRequested = false
        if (isPersonalInfoRequested) {
            // performClick runs the whole check chain of the button listener, exactly as a tap
            // would.
            goToPersonalButton.performClick()
        }

        pageLifecycle?.onStart()
    }

    override fun onStop() {
        super.onStop()
        // Offer state is reset on stop; loadOffers in the next onStart recalculates it.
        offerManager?.reset()
        basket.removeListener(cartChangeListener)

        pageLifecycle?.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before createAdapter at the end of this method, which needs the managers built
        // here.
        initManagers()
        pageLifecycle = ScreenLifecycle(baseActivity, view)
        val recyclerView = view.findViewById<RecyclerView>(R.id.basket_recyclerView)
        recyclerView.setLayoutManager(LinearLayoutManager(getContext()))

        val emptyImageView = view.findViewById<ImageView>(R.id.basket_empty_image)
        this.emptyImageView = emptyImageView
        @ColorInt val mainColor = getAttrColor(context, R.attr.colorEmptyIconMain)
        @ColorInt val frameColor = getAttrColor(context, R.attr.colorEmptyIconLight)
        // The empty-state picture is recolored path by path with theme colors; a path name that is
        // not found is skipped by the safe call.
        val icon = VectorMasterDrawable(context, R.drawable.empty_basket)
        icon.getPathModelByName("path_1")?.setFillColor(frameColor)
        icon.getPathModelByName("path_2")?.setStrokeColor(mainColor)
        icon.getPathModelByName("path_3")?.setStrokeColor(frameColor)
        icon.getPathModelByName("path_4")?.setFillColor(mainColor)
        icon.getPathModelByName("path_5")?.setStrokeColor(frameColor)
        icon.getPathModelByName("path_6")?.setFillColor(frameColor)
        icon.getPathModelByName("path_7")?.setStrokeColor(frameColor)
        icon.getPathModelByName("path_basket_button")?.setFillColor(getThemeColor(context))
        emptyImageView.setImageDrawable(icon)

        recyclerView.setItemAnimator(SlideItemAnimator())

        goToPersonalButton = view.findViewById(R.id.basket_go_to_personal_info)
        // Sets the initial state; updateGoToPersonalButton at the end of this method sets it again
        // along with the other views.
        goToPersonalButton.setVisible(!basket.isEmpty)
        // The checks run in order: cart validity, then whether pickup or delivery is open, then
        // the pickup address. Only after these does it choose between personal info and price
        // details. Opening hours are ignored when the order checker reports offline. A null
        // orderChecker skips the first three checks.
        goToPersonalButton.setOnClickListener {
            if (orderChecker?.check() == false) {
                showErrorDialog()
                return@setOnClickListener
            }

            // Example: with pickup selected, isPickupOpen false and isOffline true, the closed
            // check below is skipped and the flow goes on to the pickup address check.
            val isOffline = orderChecker?.isOffline() == true
            if (isPickupSelected() && orderChecker?.isPickupOpen() == false && !isOffline) {
                showDialog(R.string.error_shop_pickup_closed) { builder -> builder.positiveButton { } }
                return@setOnClickListener
            }

            if (!isPickupSelected() && orderChecker?.isDeliveryOpen() == false && !isOffline) {
                showDialog(R.string.error_shop_delivery_closed) { builder -> builder.positiveButton { } }
                return@setOnClickListener
            }

            // The address check applies to pickup only; delivery skips it.
            if (isPickupSelected() && isNullOrEmpty(LocationStore.pickupAddress)) {
                showDialog(R.string.personal_info_not_pickup_address) { builder -> builder.positiveButton { } }
                return@setOnClickListener
            }

            // Without the location and settings there is no sum to calculate, so the missing-data
            // error is shown again instead.
            if (!::priceCalculator.isInitialized) {
                showMissingDataError()
                return@setOnClickListener
            }

            // If personal info is needed, the activity starts with the pickup flag, the total and
            // the calculated price; otherwise the price details dialog opens.
            if (priceCalculator.needsPersonalInfo(basket, isPickupSelected(), getTotalSum())) {
                PersonalInfoActivity.start(baseActivity, PERSONAL_INFO_REQUEST_CODE, isPickupSelected(), getTotalSum(), priceCalculator.calculate(basket, getTotalSum()))
            } else {
                showPriceDetails()
            }
        }

        // The empty image also works as a link to the menu.
        view.findViewById<View>(R.id.basket_empty_image).setOnClickListener {
            EmptyBasketAnalytics.onCatalogClick()
            router?.navigateTo(MenuTypeItem.MENU)
        }

        adapter = createAdapter()
        recyclerView.adapter = adapter
        // Run after the adapter is set; clearMenuItem may still be null here and is then left for
        // onCreateOptionsMenu.
        updateGoToPersonalButton()
    }

    override fun injectDependencies(injector: ActivityInjector) {
        injector.inject(this)
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_basket, container, false)
    }

    /**
     * An inner class, so it can reach the basket and applyPromoCode; add and remove log analytics
     * before changing the basket.
     */
    private inner class CartAdapterListener : BasketItemListener {
        override fun onPromoCodeSubmitted(promoCode: String, progressView:ProgressView) {
            applyPromoCode(
                    promoCode,
                    progressView
            )
        }

        override fun onItemAdded(item: CartItem) {
            // The item cost is formatted with formatFull and reported with the currency from
            // LocationStore.
            CartAnalytics.trackAdd(item.chosenParameter.cost.formatFull(), LocationStore.currency)
            basket.addItem(item)
        }

        override fun onItemRemoved(item: CartItem) {
            CartAnalytics.trackRemove()
            basket.removeItem(item)
        }
    }

    private fun applyPromoCode(promoCode: String, progressView: ProgressView) {
        // An empty code is ignored without any dialog.
        if (promoCode.isEmpty()) {
            return
        }
        // If the basket accepts the code directly, a dialog is shown and no offers are loaded.
        if (basket.applyPromo(promoCode)) {
            showDialog(
                    R.string.error_special_offer_promo_code_added
            ) { builder ->
                builder.positiveButton { }
            }
            return
        }

        // Progress is shown before the offer reload, and every branch below hides it again.
        progressView.showProgress()
        offerManager?.updateOffers(getTotalSum(), !isPickupSelected(), false
        ) { offerList ->
            val offer: SpecialOffer? = offerList.find { promoCode == it.promoCode }
            if (offer == null) {
                progressView.hideProgress()
                context.showMessageDialog(
                        R.string.error_special_offer_promo_not_found
                ) { builder ->
                    builder.positiveButton { }
                }
                return@updateOffers
            }

            // If offerManager has become null, error is null too and the flow goes on to the
            // server check.
            val error = offerManager?.checkOfferError(
                    offer,
                    !isPickupSelected(),
                    getTotalSum()
            )
            if (error != null) {
                showOfferError(offer, error)
                progressView.hideProgress()
                return@updateOffers
            }

            specialOfferChecker.check(
                    offer,
                    progressView
            ) { isWorks, checkError ->
                progressView.hideProgress()
                val onlineOfferError = offer.onlineOfferError
                // A NONE value counts the same as no error.
                if (onlineOfferError != null && onlineOfferError != SpecialOfferError.NONE) {
                    showOfferError(offer, onlineOfferError)
                } else {
                    handleOfferResult(offer, isWorks, checkError)
                }
            }
        }
    }

    /**
     * No dialog appears when describeError returns null or when there is no offer manager.
     */
    private fun showOfferError(offer: SpecialOffer, error: SpecialOfferError) {
        val text = offerManager?.describeError(offer, error)
        if (text != null) {
            showTextDialog(
                    text
            ) { builder ->
                builder.positiveButton { }
            }
        }
    }

    private fun handleOfferResult(offer: SpecialOffer, isWorks: Boolean, checkError: Throwable?) {
        // A missing connection is reported first, whatever isWorks says; other errors fall through
        // to the isWorks check.
        if (checkError is NoInternetException) {
            showDialog(
                    R.string.error_loading
            ) { builder ->
                builder.positiveButton { }
            }
        } else if (!isWorks) {
            showDialog(
                    R.string.error_special_offer_promo_expired
            ) { builder ->
                builder.positiveButton { }
            }
        } else {
            // The offer is marked as working before being added to the basket.
            offer.setOfferPromoWork(true)
            basket.addOffer(offer)
            // The generic success dialog appears only when the free-item offer is not shown,
            // including when offerManager is null.
            val isFreeItemHandled = offerManager?.tryShowFreeItemOffer(context, offer) == true
            if (!isFreeItemHandled) {
                showDialog(
                        R.string.special_offer_promo_code_added
                ) { builder ->
                    builder.positiveButton { }
                }
            }
        }
    }

    companion object {
        /**
         * Passed to PersonalInfoActivity.start when the button opens personal info.
         */
        private const val PERSONAL_INFO_REQUEST_CODE = 2
        /**
         * Each access creates a new fragment; no instance is shared.
         */
        val instance: BasketFragment
            get() = BasketFragment()
    }
}
