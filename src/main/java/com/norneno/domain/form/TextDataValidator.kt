/*
 * Holds per-field form rules keyed by TextDataModelName: input type, icon, multiline flag,
 * autofill hint and length limit for drawing a field, plus checking, collecting and prefilling
 * values over a map of FieldItem to FieldInputView. parseModelName turns a TextData name into the
 * enum key that the other methods take. findFirstError runs validateField over the map and stops
 * at the first message. applyFieldValues copies each view's text into a User, and
 * prefillSenderData writes a User's values back into the views. The class keeps no state of its
 * own; the ORDER_STATUS icon and the prefill read shared stores when called.
 */
package com.norneno.domain.form

import android.os.Build
import android.text.InputType
import android.util.Patterns
import android.view.View

import by.NorneNo.MinskIpKlachekAn.R

import app.core.data.storage.OrderStatusStore
import app.core.data.storage.SessionStore
import app.core.resources.OrderStatusStrings
import app.common.utils.ResourceStrings

import com.norneno.data.dto.TextData
import com.norneno.data.dto.User
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.data.dto.textdata.TextDataModelName.*
import com.norneno.presentation.base.view.FieldInputView
import com.norneno.presentation.base.view.titlelist.FieldItem

import java.util.Locale

class TextDataValidator {

    /**
     * Upper-cases with Locale.US, so a lowercase name such as "sender_phone" matches SENDER_PHONE
     * whatever the device locale is.
     */
    fun parseModelName(data: TextData): TextDataModelName? {
        val upperName = data.name.uppercase(Locale.US)
        return try {
            TextDataModelName.valueOf(upperName)
        } catch (e: Exception) {
            // valueOf throws for any name that has no constant, and that becomes null here;
            // PersonalInfoMapper.toModel then skips the field.
            null
        }
    }

    /**
     * Returns an android.text.InputType bit set: the class flag picks the keyboard, and the
     * variation or flags OR-ed into it refine it. For example, email fields get the email-address
     * variation on a text class.
     */
    fun getInputType(fieldName: TextDataModelName): Int {
        return when (fieldName) {
            SENDER_EMAIL, CANDIDATE_EMAIL -> InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS or InputType.TYPE_CLASS_TEXT
            SENDER_NAME,
            RECIPIENT_NAME, CANDIDATE_NAME,
            ADDRESS_LINE_1,
            ADDRESS_LINE_2,
            STREET,
            -> InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_CLASS_TEXT

            GREETING_CARD, CANDIDATE_MESSAGE, COMMENT -> InputType.TYPE_TEXT_FLAG_MULTI_LINE or
                InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or
                InputType.TYPE_CLASS_TEXT

            SENDER_PHONE, CANDIDATE_PHONE, CLIENT_PHONE, RECIPIENT_PHONE -> InputType.TYPE_CLASS_PHONE
            // The listed fields get a number keyboard.
            ENTRANCE, FLOOR, APARTMENT, CHANGE, PERSONS, ZIP_CODE,
            DEVELOPER_SETTINGS_POINT_ID,
            CLIENT_BIRTHDAY,
            -> {
                InputType.TYPE_CLASS_NUMBER
            }

            else -> InputType.TYPE_CLASS_TEXT
        }
    }

    /**
     * Returns a drawable resource id; any name that is not listed falls back to ic_mappin.
     */
    fun getIconResId(fieldName: TextDataModelName): Int {
        return when (fieldName) {
            COUNTRY -> R.drawable.ic_country
            CITY -> R.drawable.ic_city
            ADDRESS_NAME, SENDER_NAME,
            RECIPIENT_NAME, CANDIDATE_NAME,
            CLIENT_NAME,
            -> R.drawable.ic_name

            PRE_ORDER_PREPARE_FOR,
            PRE_ORDER_DELIVER_TO, ORDER_TIME,
            CLIENT_BIRTHDAY, CANDIDATE_BIRTHDAY,
            -> R.drawable.ic_calendar

            CLIENT_GENDER, CANDIDATE_GENDER -> R.drawable.ic_heterosexual_symbols
            CLIENT_PHONE, SENDER_PHONE, RECIPIENT_PHONE, CANDIDATE_PHONE -> R.drawable.ic_telephone
            CLIENT_REFERRAL_CODE -> R.drawable.ic_handshake
            GREETING_CARD -> R.drawable.ic_postcard
            SENDER_EMAIL, CANDIDATE_EMAIL -> R.drawable.ic_email
            ENTRANCE_CODE -> R.drawable.ic_code
            FLOOR -> R.drawable.ic_floor
            APARTMENT -> R.drawable.ic_apartment
            DISCOUNT -> R.drawable.ic_credit_card
            PERSONS, VACANCY_COUNT -> R.drawable.ic_person
            COMMENT, CANDIDATE_MESSAGE -> R.drawable.ic_comment
            CHANGE -> R.drawable.ic_change
            SELECT_ADDRESS, CLIENT_ADDRESSES -> R.drawable.ic_house
            ADDRESS_DISTRICT,
            SELECT_LOCATION,
            PICKUP,
            -> R.drawable.ic_map

            PAYMENT_TYPE, ORDER_TOTAL -> R.drawable.ic_wallet
            // The icon depends on the current order status
            ORDER_STATUS -> OrderStatusStrings.getIcon(OrderStatusStore.status)
            ORDER_DISCOUNT, ORDER_DISCOUNT_PICKUP -> R.drawable.ic_discount
            ORDER_BONUSES_ACCRUAL, ORDER_BONUSES_WITHDRAW,
            CLIENT_BALANCE_BONUSES, VACANCY_SALARY,
            -> R.drawable.ic_bonuses

            CLIENT_USER_ID -> R.drawable.ic_identification
            SETTINGS_THEME -> R.drawable.ic_theme
            VACANCY_NAME -> R.drawable.ic_vacancy_title
            VACANCY_DESCRIPTION -> R.drawable.ic_vacancy_description
            VACANCY_CAUSE -> R.drawable.ic_vacancy_cause
            VACANCY_REQUIREMENTS -> R.drawable.ic_vacancy_requirements
            VACANCY_DUTIES -> R.drawable.ic_vacancy_duties
            VACANCY_CONDITIONS -> R.drawable.ic_vacancy_conditions
            CANDIDATE_EDUCATION -> R.drawable.ic_vacancy_education
            else -> R.drawable.ic_mappin
        }
    }

    fun isMultiline(fieldName: TextDataModelName): Boolean {
        return when (fieldName) {
            COMMENT, GREETING_CARD, CANDIDATE_MESSAGE -> true
            else -> false
        }
    }

    fun getAutofillHint(fieldName: TextDataModelName): String? {
        // The View.AUTOFILL_HINT_* constants exist from API 26 (Android O), so older devices get
        // no hint.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return null
        }
        return when (fieldName) {
            SENDER_NAME, RECIPIENT_NAME -> View.AUTOFILL_HINT_NAME
            SENDER_PHONE, RECIPIENT_PHONE -> View.AUTOFILL_HINT_PHONE
            // Only SENDER_EMAIL is hinted as an email; CANDIDATE_EMAIL and the other names get
            // null.
            SENDER_EMAIL -> View.AUTOFILL_HINT_EMAIL_ADDRESS
            else -> null
        }
    }

    /**
     * The listed names get fixed limits that replace the supplied length. For example,
     * SENDER_PHONE is capped at 20 whatever TextData.length says, while unlisted names keep
     * defaultMaxLength.
     */
    fun getMaxLength(fieldName: TextDataModelName, defaultMaxLength: Int): Int {
        return when (fieldName) {
            CANDIDATE_NAME, CLIENT_NAME, SENDER_NAME,
            RECIPIENT_NAME, ADDRESS_NAME,
            SENDER_EMAIL, CANDIDATE_EMAIL, STREET,
            -> 50

            RECIPIENT_PHONE, SENDER_PHONE, CLIENT_PHONE, CANDIDATE_PHONE, DISCOUNT -> 20
            COMMENT, ADDRESS_LINE_1, ADDRESS_LINE_2 -> 200
            ZIP_CODE, CHANGE, ENTRANCE_CODE -> 10
            HOME -> 7
            FLOOR, PERSONS, DEVELOPER_SETTINGS_ZONE -> 3
            APARTMENT -> 5
            HOUSING, ENTRANCE -> 2
            DEVELOPER_SETTINGS_POINT_ID -> 9
            else -> defaultMaxLength
        }
    }

    // Phone fields are matched against the regex only when one is given
    fun isInvalidValue(fieldName: TextDataModelName, value: String?, regex: String?) = when {
        // Because && binds tighter than ||, this reads as: value is null, OR (one of three phone
        // names AND a non-empty regex AND no full match). So a null value is always invalid. For
        // example, "123" for CLIENT_PHONE with regex "[0-9]{9}" is invalid. CANDIDATE_PHONE is
        // never regex-checked here.
        value == null ||
            (
                fieldName == SENDER_PHONE || fieldName == RECIPIENT_PHONE || fieldName == CLIENT_PHONE
                ) &&
            !regex.isNullOrEmpty() &&
            !value.matches(Regex(regex)) -> true

        else -> false
    }

    /**
     * Checks fields in the map's iteration order and returns the first error message, or null when
     * every field passes. The return inside the inline forEach leaves the whole method.
     */
    fun findFirstError(fieldInputViews: Map<FieldItem, FieldInputView>, phoneFormat: String?): String? {
        fieldInputViews.forEach { (item, inputView) ->
            validateField(item, inputView, phoneFormat)?.let { return it }
        }
        return null
    }

    /**
     * Changes and returns the given user, or a new User when user is null. Each field's current
     * text is written under its model name, empty text included.
     */
    fun applyFieldValues(user: User?, fieldInputViews: Map<FieldItem, FieldInputView>): User {
        val targetUser = user ?: User()
        fieldInputViews.forEach { (fieldItem, inputView) ->
            targetUser.setData(fieldItem.modelName, inputView.textValue)
        }
        return targetUser
    }

    // Empty sender name and phone fall back to the signed-in client's data
    fun prefillSenderData(fieldInputViews: Map<FieldItem, FieldInputView>, user: User) {
        fieldInputViews.forEach { (fieldItem, inputView) ->
            val value = when {
                // Stored values win. Only when the user's SENDER_NAME or SENDER_PHONE value is
                // null or empty does the session client's value replace it, and that value may
                // itself be null.
                user.getData(fieldItem.modelName).isNullOrEmpty() &&
                    fieldItem.modelName === SENDER_NAME -> SessionStore.client?.name

                user.getData(fieldItem.modelName).isNullOrEmpty() &&
                    fieldItem.modelName === SENDER_PHONE -> SessionStore.client?.phone

                else -> user.getData(fieldItem.modelName)
            }
            // Every view in the map is written, so a field with no stored value receives null or
            // an empty string.
            inputView.setText(value)
        }
    }

    private fun validateField(
        fieldItem: FieldItem,
        inputView: FieldInputView,
        phoneFormat: String?,
    ): String? {
        val value = inputView.textValue
        // An optional recipient phone is still validated once something is entered
        val isRequiredField =
            fieldItem.requiredModel() ||
                (
                    fieldItem.modelName == RECIPIENT_PHONE && inputView.textValue.isNotEmpty()
                    )

        // Fields that are not required, and an empty recipient phone, always pass with null.
        if (isRequiredField) {
            // Checks run in order and the first hit wins: blank after trim, then a bad sender
            // email, then isInvalidValue with phoneFormat as the regex. The last check reuses the
            // empty-field message, so a wrongly formatted phone shows the same text as a missing
            // one.
            return when {
                value.trim().isEmpty() -> getEmptyFieldError(fieldItem.modelName)
                isInvalidEmail(fieldItem, value) -> ResourceStrings.getString(R.string.error_incorrect_email)
                isInvalidValue(fieldItem.modelName, value, phoneFormat) -> getEmptyFieldError(fieldItem.modelName)
                else -> null
            }
        }
        return null
    }

    /**
     * Only SENDER_EMAIL is matched against Android's Patterns.EMAIL_ADDRESS; CANDIDATE_EMAIL
     * passes with any non-blank text.
     */
    private fun isInvalidEmail(fieldItem: FieldItem, value: String) =
        fieldItem.modelName === SENDER_EMAIL &&
            !Patterns.EMAIL_ADDRESS.matcher(value).matches()

    /**
     * Picks the field's own empty-value message; names without one fall back to the field's hint
     * string.
     */
    private fun getEmptyFieldError(model: TextDataModelName) = ResourceStrings.getString(
        when (model) {
            SENDER_NAME -> R.string.error_empty_sender_name
            SENDER_PHONE -> R.string.error_empty_sender_phone
            SENDER_EMAIL -> R.string.error_empty_sender_email
            RECIPIENT_NAME -> R.string.error_empty_recipient_name
            RECIPIENT_PHONE -> R.string.error_empty_recipient_phone
            ZIP_CODE -> R.string.error_empty_zip_code
            STREET -> R.string.error_empty_street
            HOME -> R.string.error_empty_home
            HOUSING -> R.string.error_empty_housing
            ENTRANCE -> R.string.error_empty_entrance
            ENTRANCE_CODE -> R.string.error_empty_entrance_code
            FLOOR -> R.string.error_empty_floor
            APARTMENT -> R.string.error_empty_apartment
            PERSONS -> R.string.error_empty_persons
            DISCOUNT -> R.string.error_empty_discount
            COMMENT -> R.string.error_empty_comment
            GREETING_CARD -> R.string.error_empty_greeting_card
            PRE_ORDER_PREPARE_FOR,
            PRE_ORDER_DELIVER_TO,
            -> R.string.error_empty_delivery_to

            PAYMENT_TYPE -> R.string.error_empty_payment_type
            CHANGE -> R.string.error_empty_change
            // Client and candidate fields reuse the auth and new-candidate error strings.
            CLIENT_NAME -> R.string.auth_error_empty_name
            CLIENT_GENDER, CANDIDATE_GENDER -> R.string.auth_error_empty_gender
            CLIENT_BIRTHDAY, CANDIDATE_BIRTHDAY -> R.string.auth_error_birthday
            CLIENT_PHONE -> R.string.auth_error_phone
            CANDIDATE_NAME -> R.string.new_candidate_error_name
            CANDIDATE_PHONE -> R.string.new_candidate_error_phone
            CANDIDATE_EDUCATION -> R.string.new_candidate_error_education
            else -> model.hintResId
        },
    )
}
