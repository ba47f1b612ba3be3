/*
 * Checks how PersonalInfoMapper turns TextData into field models and how TextDataValidator sets up
 * and checks personal info fields. Names match regardless of case and titles read LocationStore,
 * while the order status icon reads OrderStatusStore; reset clears both stores after each test.
 * findFirstErrorRules builds real FieldInputView inputs and fills them with texts in field order.
 */
package com.norneno.domain.form

import android.text.InputType.*
import android.view.View
import app.client.data.store.LocationStore
import app.core.data.storage.OrderStatus
import app.core.data.storage.OrderStatusStore
import by.NorneNo.MinskIpKlachekAn.R
import com.norneno.data.dto.TextData
import com.norneno.data.dto.location.DeliveryZone
import com.norneno.data.dto.location.Organization
import com.norneno.data.dto.textdata.TextDataModelName.*
import com.norneno.presentation.base.view.FieldInputView
import com.norneno.presentation.base.view.inputView.EditorType
import com.norneno.presentation.base.view.titlelist.FieldItem
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PersonalInfoFormTest {
    private val v = TextDataValidator()

    @After
    fun reset() {
        LocationStore.city = null
        LocationStore.district = null
        OrderStatusStore.status = OrderStatus.NEW
    }

    @Test
    fun toModelMapsKnownNamesAndDropsOthers() {
        // With no location set, the district title has an empty value and the subtitle is empty; a
        // location field is a CLICK editor.
        val m = PersonalInfoMapper.toModel(TextData("Select_Location", "g", true, 0))!!
        assertEquals(listOf(SELECT_LOCATION, "g", true, "District: ", "", EditorType.CLICK),
            listOf(m.modelName, m.group, m.isRequired, m.title, m.subtitle, m.editorType))
        LocationStore.city = Organization(1, "Minsk", "10:00-22:00")
        LocationStore.district = DeliveryZone("Center", 1)
        val loc = PersonalInfoMapper.toModel(TextData("select_location"))!!
        assertEquals("District: Center" to "City: Minsk", loc.title to loc.subtitle)
        // A comment's length of 500 is capped to 200, while a city keeps its length of 30; an
        // unknown name maps to null.
        val comment = PersonalInfoMapper.toModel(TextData("comment", length = 500))!!
        assertEquals(listOf("Comment", 200, EditorType.EDIT), listOf(comment.title, comment.maxLength, comment.editorType))
        assertEquals(30, PersonalInfoMapper.toModel(TextData("CITY", length = 30))!!.maxLength)
        assertEquals(EditorType.SPINNER, PersonalInfoMapper.toModel(TextData("payment_type"))!!.editorType)
        assertNull(PersonalInfoMapper.toModel(TextData("nickname")))
    }

    @Test
    fun validatorSetsUpFields() {
        assertEquals(TYPE_CLASS_TEXT or TYPE_TEXT_VARIATION_EMAIL_ADDRESS, v.getInputType(SENDER_EMAIL))
        assertEquals(TYPE_CLASS_TEXT or TYPE_TEXT_FLAG_CAP_SENTENCES or TYPE_TEXT_FLAG_MULTI_LINE, v.getInputType(COMMENT))
        assertEquals(listOf(TYPE_CLASS_PHONE, TYPE_CLASS_NUMBER),
            listOf(RECIPIENT_PHONE, CLIENT_BIRTHDAY).map(v::getInputType))
        assertEquals(listOf(R.drawable.ic_telephone, R.drawable.ic_email, R.drawable.ic_mappin, R.drawable.ic_status_new),
            listOf(SENDER_PHONE, SENDER_EMAIL, HOME, ORDER_STATUS).map(v::getIconResId))
        // The order status icon follows the stored status, so changing the status changes the
        // icon.
        OrderStatusStore.status = OrderStatus.DELIVERED
        assertEquals(R.drawable.ic_status_delivered, v.getIconResId(ORDER_STATUS))
        assertEquals(listOf(true, false), listOf(GREETING_CARD, STREET).map(v::isMultiline))
        assertEquals(listOf(View.AUTOFILL_HINT_PHONE, View.AUTOFILL_HINT_EMAIL_ADDRESS, View.AUTOFILL_HINT_NAME, null),
            listOf(RECIPIENT_PHONE, SENDER_EMAIL, SENDER_NAME, CLIENT_NAME).map(v::getAutofillHint))
    }

    @Test
    fun findFirstErrorRules() {
        val names = listOf("sender_name", "sender_email", "sender_phone", "recipient_phone")
        // LinkedHashMap keeps insertion order, so the error reported is that of the first failing
        // field in this list; only the two sender fields are required.
        val fields = names.associateTo(LinkedHashMap()) {
            FieldItem(PersonalInfoMapper.toModel(TextData(it, required = it.startsWith("sender")))!!) to
                FieldInputView(RuntimeEnvironment.getApplication())
        }
        val inputs = fields.values.toList()
        fun error(vararg values: String): String? {
            values.forEachIndexed { i, s -> inputs[i].setText(s) }
            // The pattern asks for +375 followed by nine digits.
            return v.findFirstError(fields, "\\+375\\d{9}")
        }
        // A name made of only a space counts as empty, and a phone without +375 fails.
        assertEquals("Enter your name", error(" ", "a@b.by", "+375291234567", ""))
        assertEquals("Enter a valid email address", error("Ann", "a@b", "+375291234567", ""))
        assertEquals("Enter your phone number", error("Ann", "a@b.by", "291234567", ""))
        // The recipient's phone is optional: empty passes, but any text must match the pattern, so
        // 123 fails.
        assertNull(error("Ann", "a@b.by", "+375291234567", ""))
        assertEquals("Enter the recipient's phone number", error("Ann", "a@b.by", "+375291234567", "123"))
        assertNull(error("Ann", "a@b.by", "+375291234567", "+375331234567"))
    }
}
