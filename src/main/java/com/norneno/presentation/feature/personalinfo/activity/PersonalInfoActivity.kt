/*
 * Builds the order's personal-info form from the regional settings, with one FieldInputView for
 * each entry that maps to a model, and keeps each field paired with its model in insertion order.
 * TextDataValidator supplies each field's icon, input type, autofill hint and line mode, fills the
 * fields from the stored user, and finds the first error on submit. An error is shown in a dialog.
 * Otherwise the values are written back to the session user and the screen finishes with success.
 * Callers open it through start, which puts the pickup flag, total and sum to pay in the intent.
 */
package com.norneno.presentation.feature.personalinfo.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.widget.LinearLayout
import android.widget.TextView
import app.client.data.store.SettingsHolder
import app.common.utils.formatPrice
import app.core.data.storage.SessionStore
import by.NorneNo.MinskIpKlachekAn.R
import com.norneno.data.dto.User
import com.norneno.data.dto.personal.PersonalInfoModel
import com.norneno.domain.di.component.ActivityInjector
import com.norneno.domain.form.PersonalInfoMapper
import com.norneno.domain.form.TextDataValidator
import com.norneno.presentation.base.view.FieldInputView
import com.norneno.presentation.base.view.inputView.EditorType
import com.norneno.presentation.base.view.titlelist.FieldItem
import common.app.ui.base.activity.BaseActivity

/**
 * The personal-info form of the order: one field per regional-settings field, then the sum to pay.
 */
class PersonalInfoActivity : BaseActivity() {
    private val validator = TextDataValidator()

    /** Kept in the order of the regional settings, which is the order errors are looked for in. */
    private val fields = LinkedHashMap<FieldItem, FieldInputView>()

    /**
     * Takes nothing from the injector; the form reads the settings and session stores directly.
     */
    override fun inject(activityInjector: ActivityInjector) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.personal_info)
        val container = findViewById<LinearLayout>(R.id.personal_info_fields)
        // With no regional settings or no text data, no field is built and the form shows only the
        // sum.
        SettingsHolder.regionalSettings?.textData?.forEach { data ->
            val model = PersonalInfoMapper.toModel(data) ?: return@forEach
            val view = FieldInputView(this)
            setupField(view, model)
            fields[FieldItem(model)] = view
            container.addView(view)
        }
        // Runs after every field exists, so each one can be prefilled; with no stored user, an
        // empty User is used.
        validator.prefillSenderData(fields, SessionStore.user ?: User())
        // A missing extra shows a sum of 0.
        findViewById<TextView>(R.id.personal_info_sum).text =
            getString(R.string.personal_info_sum_to_pay, intent.getDoubleExtra(EXTRA_SUM_TO_PAY, 0.0).formatPrice())
        findViewById<TextView>(R.id.personal_info_button).setOnClickListener { submit() }
    }

    private fun setupField(view: FieldInputView, model: PersonalInfoModel) {
        val name = model.modelName
        view.title.text = model.title
        view.subtitle.text = model.subtitle
        view.icon.setImageResource(validator.getIconResId(name))
        view.editText.inputType = validator.getInputType(name)
        view.editText.isSingleLine = !validator.isMultiline(name)
        // A maxLength of 0 or less sets no length limit.
        if (model.maxLength > 0) {
            view.editText.filters = arrayOf(InputFilter.LengthFilter(model.maxLength))
        }
        validator.getAutofillHint(name)?.let { view.editText.setAutofillHints(it) }
        // Fields filled by a click or a list can't be typed in, but their text still shows.
        if (model.editorType != EditorType.EDIT) {
            view.editText.isFocusable = false
            view.editText.isFocusableInTouchMode = false
        }
    }

    private fun submit() {
        // Checks the fields in map order, so the message shown belongs to the first invalid field.
        val error = validator.findFirstError(fields, SettingsHolder.regionalSettings?.phoneFormat)
        if (error != null) {
            AlertDialog.Builder(this).setMessage(error).setPositiveButton(android.R.string.ok, null).show()
        } else {
            // The session user changes only after every field passed.
            SessionStore.user = validator.applyFieldValues(SessionStore.user, fields)
            finishWithSuccess()
        }
    }

    companion object {
        const val EXTRA_IS_PICKUP = "is_pickup"
        const val EXTRA_TOTAL = "total"
        const val EXTRA_SUM_TO_PAY = "sum_to_pay"

        /**
         * The result comes back to the calling activity under requestCode.
         */
        fun start(activity: Activity, requestCode: Int, isPickup: Boolean, total: Double, sumToPay: Double) {
            val intent = Intent(activity, PersonalInfoActivity::class.java)
                .putExtra(EXTRA_IS_PICKUP, isPickup)
                .putExtra(EXTRA_TOTAL, total)
                .putExtra(EXTRA_SUM_TO_PAY, sumToPay)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
