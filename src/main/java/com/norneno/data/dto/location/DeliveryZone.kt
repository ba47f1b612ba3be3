package com.norneno.data.dto.location

/**
 * A delivery district; cityId is the id of the organization it belongs to.
 */
class DeliveryZone(val name: String, val cityId: Int)
