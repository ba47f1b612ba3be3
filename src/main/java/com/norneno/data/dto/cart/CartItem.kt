package com.norneno.data.dto.cart

/**
 * One basket entry: an item with its chosen parameter and count. A free item belongs to the offer
 * with offerId.
 */
class CartItem(
        val name: String,
        val categoryId: Int,
        val parameterId: Int,
        var count: Int,
        val chosenParameter: ChosenParameter,
        val cartSettings: CartSettings = CartSettings(),
        val isFreeItem: Boolean = false,
        val offerId: Int = 0
) : Cloneable {
    /**
     * Only this class adds or clears offers; specialOffers hands out this same list, so readers
     * see later changes.
     */
    private val offers = ArrayList<CartSpecialOffer>()

    val specialOffers: List<CartSpecialOffer>
        get() = offers

    fun addSpecialOffers(offer: CartSpecialOffer) {
        offers.add(offer)
    }

    fun clearItemOffers() {
        offers.clear()
    }

    /**
     * The copy has its own offer list, so changing it leaves this item as it is.
     */
    public override fun clone(): CartItem {
        val copy = CartItem(name, categoryId, parameterId, count, chosenParameter, cartSettings, isFreeItem, offerId)
        // The offer objects themselves are shared, as are chosenParameter and cartSettings.
        copy.offers.addAll(offers)
        return copy
    }
}
