package com.norneno.data.dto

import com.norneno.data.dto.textdata.TextDataModelName

/**
 * The values the user entered in the personal-info form, by field.
 */
class User {
    private val data = HashMap<TextDataModelName, String?>()

    fun setData(modelName: TextDataModelName, value: String?) {
        data[modelName] = value
    }

    /**
     * Null both for a field never set and for one set to null.
     */
    fun getData(modelName: TextDataModelName): String? = data[modelName]
}
