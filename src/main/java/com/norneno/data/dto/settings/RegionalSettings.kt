package com.norneno.data.dto.settings

import com.norneno.data.dto.TextData

/**
 * textData: the fields of the personal-info form; phoneFormat: the phone mask of the region.
 */
class RegionalSettings(val textData: List<TextData>, val phoneFormat: String?)
