/*
 * Turns raw TextData descriptions into PersonalInfoModel entries for the personal-info form.
 * toModel first resolves the name through TextDataValidator and returns null when the name matches
 * no TextDataModelName. The resolved name then sets the length limit, title, subtitle and editor
 * type. SELECT_LOCATION text reads LocationStore when toModel runs, so a model built earlier keeps
 * its older text.
 */
package com.norneno.domain.form

import by.NorneNo.MinskIpKlachekAn.R

import app.client.data.store.LocationStore
import app.common.utils.ResourceStrings

import com.norneno.data.dto.TextData
import com.norneno.data.dto.personal.PersonalInfoModel
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.presentation.base.view.inputView.EditorType

object PersonalInfoMapper {
    /**
     * One instance is shared by every toModel call and is created on first use.
     */
    private val validator by lazy(::TextDataValidator)

    fun toModel(data: TextData): PersonalInfoModel? {
        val modelName = validator.parseModelName(data) ?: return null
        return PersonalInfoModel(
            modelName = modelName,
            group = data.group,
            isRequired = data.required,
            maxLength = validator.getMaxLength(modelName, data.length),
            title = getTitle(modelName),
            subtitle = getSubtitle(modelName),
            editorType = getEditorType(modelName),
        )
    }

    /**
     * Names listed here map to CLICK or SPINNER, and every other name falls back to EDIT.
     */
    private fun getEditorType(fieldName: TextDataModelName) = when (fieldName) {
        TextDataModelName.PRE_ORDER_DELIVER_TO,
        TextDataModelName.PRE_ORDER_PREPARE_FOR,
        TextDataModelName.SELECT_ADDRESS,
        TextDataModelName.SELECT_LOCATION,
        TextDataModelName.PICKUP,
        -> EditorType.CLICK

        TextDataModelName.ADDRESS_TYPE,
        TextDataModelName.ADDRESS_DISTRICT,
        TextDataModelName.PAYMENT_TYPE,
        -> EditorType.SPINNER

        else -> EditorType.EDIT
    }

    private fun getSubtitle(fieldName: TextDataModelName): String {
        return when (fieldName) {
            // The subtitle is built only when LocationStore has a city, for example "<city label>
            // Minsk". Otherwise it is an empty string.
            TextDataModelName.SELECT_LOCATION -> {
                LocationStore.city?.name?.let {
                    "${ResourceStrings.getString(R.string.personal_info_city)} $it"
                } ?: ""
            }

            else -> ""
        }
    }

    /**
     * Only SELECT_LOCATION gets a built title: the district label, a space, then the stored
     * district name, or nothing after the space when LocationStore has no district. Other names
     * use the enum's hint string.
     */
    private fun getTitle(fieldName: TextDataModelName): String = when (fieldName) {
        TextDataModelName.SELECT_LOCATION -> {
            "${ResourceStrings.getString(R.string.personal_info_district)} ${LocationStore.district?.name ?: ""}"
        }

        else -> ResourceStrings.getString(fieldName.hintResId)
    }
}
