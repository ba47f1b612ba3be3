package com.norneno.data.dto

/**
 * One field of the personal-info form as the regional settings describe it.
 */
class TextData(val name: String, val group: String? = null, val required: Boolean = false, val length: Int = 0)
