/*
 * Builds a form field in code: an icon on the left, then a column of title, subtitle and editable
 * text that takes the rest of the width.
 */
package com.norneno.presentation.base.view

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * One form field: an icon beside a title, a subtitle and the text field.
 */
class FieldInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {
    /**
     * Public so the owning screen sets the icon, texts and input options directly, as
     * PersonalInfoActivity does.
     */
    val icon = ImageView(context)
    val title = TextView(context)
    val subtitle = TextView(context)
    val editText = EditText(context)

    /** The entered text, "" when empty. */
    val textValue: String get() = editText.text.toString()

    init {
        orientation = HORIZONTAL
        addView(icon)
        val column = LinearLayout(context)
        column.orientation = VERTICAL
        column.addView(title)
        column.addView(subtitle)
        column.addView(editText)
        // Zero width with weight 1 lets the column fill whatever width the icon leaves.
        addView(column, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
    }

    fun setText(text: String?) {
        editText.setText(text)
    }
}
