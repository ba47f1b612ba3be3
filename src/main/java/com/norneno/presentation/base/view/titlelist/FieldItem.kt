/*
 * Wraps a personal-info model and exposes its name and whether it is required.
 */
package com.norneno.presentation.base.view.titlelist

import com.norneno.data.dto.personal.PersonalInfoModel

class FieldItem(val model: PersonalInfoModel) {
    val modelName get() = model.modelName

    fun requiredModel() = model.isRequired
}
