package com.norneno.domain.form

/**
 * Handed to PriceCalculator; none of its members is called here.
 */
class OfferCalendar
