package app.core.data.storage

import app.client.data.remote.model.ClientInfoResult
import com.norneno.data.dto.User

/**
 * The signed-in client and the personal info entered in this session, in memory.
 */
object SessionStore {
    /**
     * Null until client info loads; UserPreferences.isAuthorized checks it.
     */
    var client: ClientInfoResult? = null
    var user: User? = null
}
