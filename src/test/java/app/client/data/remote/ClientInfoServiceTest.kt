/*
 * Checks that ClientInfoService stores the loaded client in SessionStore and retries a failed
 * request once when the callback allows it. A local HttpServer on a free port answers /client with
 * the same JSON body each time, with status 500 on odd hits and 200 on even ones. The test points
 * ApiConfig at this server and restores the url and the client in finally.
 */
package app.client.data.remote

import app.client.data.remote.model.ClientInfoResult
import app.core.data.storage.SessionStore
import com.norneno.domain.command.ClientInfoCommand
import com.norneno.domain.form.awaitMain
import com.norneno.domain.network.callback.RequestCallback
import com.sun.net.httpserver.HttpServer
import common.app.data.config.api.ApiConfig
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class ClientInfoServiceTest {
    @Test
    fun storesTheClientAfterOneRetry() {
        var hits = 0
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/client") {
            val body = """{"name":"Ann","phone":"+375"}""".toByteArray()
            // With ++hits % 2, hit 1 gives 500 and hit 2 gives 200.
            it.sendResponseHeaders(if (++hits % 2 == 0) 200 else 500, body.size.toLong())
            it.responseBody.use { out -> out.write(body) }
        }
        server.start()
        val baseUrl = ApiConfig.baseUrl
        try {
            ApiConfig.baseUrl = "http://127.0.0.1:${server.address.port}/"
            val load = { retry: Boolean ->
                var answer: Any? = null
                ClientInfoService().load(ClientInfoCommand(), RequestCallback<ClientInfoResult?>().apply {
                    setRetryOnError(retry)
                    onResult { answer = it }
                    onError { answer = it }
                })
                awaitMain { answer }
            }
            assertTrue(load(false) is IOException)
            assertNull(SessionStore.client)
            // With hits back at 0, the retried load sees 500 and then 200, so hits ends at 2,
            // which is one retry; the delivered result is the same object as the stored client.
            hits = 0
            assertSame(load(true), SessionStore.client)
            assertEquals("Ann +375 2", SessionStore.client!!.run { "$name $phone $hits" })
        } finally {
            server.stop(0)
            ApiConfig.baseUrl = baseUrl
            SessionStore.client = null
        }
    }
}
