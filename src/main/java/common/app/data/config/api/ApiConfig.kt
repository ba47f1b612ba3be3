package common.app.data.config.api

/**
 * The API server's base url, ending in '/'. It points at this machine unless the system property
 * api.base.url (or a run) sets another one.
 */
object ApiConfig {
    /**
     * Without this rename the property's getter and getBaseUrl() would clash on the JVM.
     */
    @get:JvmName("baseUrlValue")
    var baseUrl: String = System.getProperty("api.base.url", "http://127.0.0.1:8080/")

    fun getBaseUrl(): String = baseUrl
}
