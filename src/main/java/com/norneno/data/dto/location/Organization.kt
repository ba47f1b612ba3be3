package com.norneno.data.dto.location

/**
 * The city's organization; pickupHours like "10:00-22:00".
 */
class Organization(val id: Int, val name: String, val pickupHours: String)
