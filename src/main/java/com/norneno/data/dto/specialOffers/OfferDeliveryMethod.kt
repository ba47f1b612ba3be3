/*
 * How an offer's order must reach the client: picked up or by courier.
 */
package com.norneno.data.dto.specialOffers

enum class OfferDeliveryMethod {
    PICKUP,
    COURIER
}
