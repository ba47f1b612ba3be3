package com.norneno.presentation.base.view.inputView

/**
 * How a field takes its value: picked on a click, chosen from a list, or typed.
 */
enum class EditorType {
    /**
     * Only EDIT keeps the text field focusable in PersonalInfoActivity.
     */
    CLICK,
    SPINNER,
    EDIT,
}
