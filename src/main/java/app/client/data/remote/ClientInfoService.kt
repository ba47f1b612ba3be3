package app.client.data.remote

import app.client.data.remote.model.ClientInfoResult
import app.core.data.storage.SessionStore
import com.norneno.domain.command.ClientInfoCommand
import com.norneno.domain.network.callback.RequestCallback
import org.json.JSONObject

class ClientInfoService {
    /**
     * Asks the server for the client (answer {"name": ..., "phone": ...}), stores it in
     * SessionStore.client and then hands it to the callback.
     */
    fun load(command: ClientInfoCommand, callback: RequestCallback<ClientInfoResult?>) {
        // getString throws JSONException if name or phone is absent. The stored client is what
        // UserPreferences.isAuthorized checks.
        callback.get(command.path, { body ->
            val json = JSONObject(body)
            ClientInfoResult(json.getString("name"), json.getString("phone"))
        }) { SessionStore.client = it }
    }
}
