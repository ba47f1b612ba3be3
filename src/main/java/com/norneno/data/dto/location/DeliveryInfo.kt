package com.norneno.data.dto.location

/**
 * deliveryHours like "10:00-22:00"; an offline shop takes orders outside its hours.
 */
class DeliveryInfo(val deliveryHours: String, val isOffline: Boolean, val deliveryPrice: Double, val minOrderSum: Double)
