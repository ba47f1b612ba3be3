package com.norneno.data.dto.payment

import java.io.Serializable

/**
 * The urls the payment page goes to when the card payment succeeded or failed.
 */
class UrlBack(val success: String, val fail: String) : Serializable
