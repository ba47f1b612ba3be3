/*
 * Drives the personal info screen end to end. Global regional settings and a stored client prefill
 * the form, and the intent that start records on a plain caller is replayed into a real
 * PersonalInfoActivity. Submit is tried first with a phone the pattern rejects, then with valid
 * input. SettingsHolder and SessionStore are global, so reset clears them after each test.
 */
package com.norneno.presentation.feature.personalinfo.activity

import android.app.Activity
import android.text.InputFilter
import android.widget.LinearLayout
import android.widget.TextView
import app.client.data.remote.model.ClientInfoResult
import app.client.data.store.SettingsHolder
import app.core.data.storage.SessionStore
import by.NorneNo.MinskIpKlachekAn.R
import com.norneno.data.dto.TextData
import com.norneno.data.dto.settings.RegionalSettings
import com.norneno.data.dto.textdata.TextDataModelName.*
import com.norneno.presentation.base.view.FieldInputView
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class PersonalInfoActivityTest {
    @After
    fun reset() {
        SettingsHolder.regionalSettings = null
        SessionStore.client = null
        SessionStore.user = null
    }

    @Test
    fun formPrefillsValidatesAndStoresUser() {
        // Only sender_name and sender_phone are required; the second argument is the phone
        // pattern, +375 followed by nine digits.
        SettingsHolder.regionalSettings = RegionalSettings(
            listOf("sender_name", "sender_phone", "nick", "pickup", "comment").map { TextData(it, required = it.startsWith("sender")) },
            "\\+375\\d{9}",
        )
        SessionStore.client = ClientInfoResult("Ann", "+375291234567")
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        PersonalInfoActivity.start(caller, 7, false, 20.0, 25.5)
        val started = shadowOf(caller).nextStartedActivityForResult
        assertEquals(7, started.requestCode)
        // Robolectric records the started activity instead of launching it, so the test builds one
        // from the captured intent.
        val activity = Robolectric.buildActivity(PersonalInfoActivity::class.java, started.intent).setup().get()

        val container = activity.findViewById<LinearLayout>(R.id.personal_info_fields)
        val fields = (0 until container.childCount).map { container.getChildAt(it) as FieldInputView }
        // Four fields show for five entries; name and phone come from the stored client, the rest
        // start empty.
        assertEquals(listOf("Ann", "+375291234567", "", ""), fields.map { it.textValue })
        assertEquals("Pickup point", fields[2].title.text.toString())
        assertFalse(fields[2].editText.isFocusable)
        assertEquals(20, (fields[1].editText.filters.single() as InputFilter.LengthFilter).max)
        // The second amount, 25.5, is the one shown, with two decimals.
        assertEquals("To pay: 25.50", activity.findViewById<TextView>(R.id.personal_info_sum).text.toString())

        val button = activity.findViewById<TextView>(R.id.personal_info_button)
        // 291234567 lacks +375, so the pattern fails, an alert shows and the screen stays open.
        fields[1].setText("291234567")
        button.performClick()
        assertEquals("Enter your phone number", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        assertFalse(activity.isFinishing)

        fields[1].setText("+375447654321")
        fields[3].setText("Ring")
        button.performClick()
        // The user is stored only after a valid submit, holding the entered phone and comment.
        assertEquals(listOf("+375447654321", "Ring"), listOf(SENDER_PHONE, COMMENT).map(SessionStore.user!!::getData))
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }
}
