/*
 * Authorized once ClientInfoService has stored a client in SessionStore.
 */
package app.common.data.prefs

import app.core.data.storage.SessionStore

object UserPreferences {
    fun isAuthorized(): Boolean = SessionStore.client != null
}
