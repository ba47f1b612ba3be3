package app.client.data.store

import com.norneno.data.dto.settings.RegionalSettings

/**
 * isPersonalInfoRequested: the basket screen opens personal info once when it starts.
 */
object SettingsHolder {
    /**
     * Null until set; nothing here loads it or keeps it across restarts.
     */
    var regionalSettings: RegionalSettings? = null
    var isPersonalInfoRequested: Boolean = false
}
