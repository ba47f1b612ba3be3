/*
 * One personal-info form field: its value key, group, required flag, length limit, labels and
 * editor type.
 */
package com.norneno.data.dto.personal

import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.presentation.base.view.inputView.EditorType

class PersonalInfoModel(
    val modelName: TextDataModelName,
    val group: String?,
    val isRequired: Boolean,
    val maxLength: Int,
    val title: String,
    val subtitle: String,
    val editorType: EditorType,
)
