package com.norneno.domain.network.callback

import android.os.Handler
import android.os.Looper
import com.norneno.domain.exception.NoInternetException
import common.app.data.config.api.ApiConfig
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * One API request and the blocks that get its answer. The request runs on the single background
 * thread; its answer or error comes back on the main thread. With setRetryOnError(true) a failed
 * request is tried once more before the error is given.
 */
class RequestCallback<T> {
    private var resultBlock: ((T) -> Unit)? = null
    private var errorBlock: ((Throwable) -> Unit)? = null
    private var retryOnError = false

    fun onResult(block: (T) -> Unit) {
        resultBlock = block
    }

    fun onError(block: (Throwable) -> Unit) {
        errorBlock = block
    }

    fun setRetryOnError(retry: Boolean) {
        retryOnError = retry
    }

    /** Drops the blocks, so an answer still on its way reaches no one. */
    fun cancel() {
        resultBlock = null
        errorBlock = null
    }

    /**
     * GETs ApiConfig.getBaseUrl() + path and turns the body into the result with parse (both off
     * the main thread); then, on the main thread, gives the result to store and the onResult block,
     * or the error to the onError block.
     */
    fun get(path: String, parse: (String) -> T, store: (T) -> Unit = {}) {
        executor.execute {
            val answer = runCatching { parse(fetch(path)) }
                    .recoverCatching { if (retryOnError) parse(fetch(path)) else throw it }
            // The blocks are read when the post runs, so a cancel() made before then drops the
            // answer.
            Handler(Looper.getMainLooper()).post {
                answer.onSuccess {
                    // store still runs after cancel(), because only the blocks are dropped.
                    store(it)
                    resultBlock?.invoke(it)
                }.onFailure { errorBlock?.invoke(it) }
            }
        }
    }

    private companion object {
        /**
         * One thread for all requests, so they run one after another in the order they were given.
         */
        val executor: Executor = Executors.newSingleThreadExecutor()

        /** A server that can't be reached is a NoInternetException; an answer other than 200 an IOException. */
        fun fetch(path: String): String {
            val connection = URL(ApiConfig.getBaseUrl() + path).openConnection() as HttpURLConnection
            // 15 s each to connect and to read.
            connection.connectTimeout = 15000
            connection.readTimeout = 15000
            try {
                val code = try {
                    // The connection opens here, so a server that can't be reached fails at this
                    // call.
                    connection.responseCode
                } catch (e: IOException) {
                    throw NoInternetException(e)
                }
                // Any code but 200 is an error, other 2xx codes included.
                if (code != HttpURLConnection.HTTP_OK) {
                    throw IOException("HTTP $code for $path")
                }
                return connection.inputStream.bufferedReader().use { it.readText() }
            } finally {
                // This runs on every path, errors included.
                connection.disconnect()
            }
        }
    }
}
