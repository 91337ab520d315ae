/*
 * Lazily assembles one Ktor HttpClient from the provided engine, the device user agent, JSON
 * content negotiation and timeouts.
 */
package app.ads.sdk

import app.ads.locator.ServiceLocator
import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.UserAgent
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import app.ads.sdk.UserAgentProvider.getEngine
import app.ads.sdk.UserAgentProvider.getUserAgent

internal class HttpClientModule : StorageComponents {

    private val userAgent by lazy {
        // Resolved through ServiceLocator when the client is first built, so the component must be
        // registered before the first getHttpClient call.
        val component = ServiceLocator.getComponent()
        getUserAgent(component.getContext())
    }

    private val engine by lazy { getEngine() }

    /**
     * Built once on the first getHttpClient() call; every caller shares this client and its plugins.
     */
    private val client by lazy {
        HttpClient(engine) {
            install(UserAgent) {
                agent = userAgent
            }
            install(ContentNegotiation) {
                // This Json is separate from the one in CoreModule and changes only enum case
                // handling, so other settings stay at library defaults, for example unknown keys
                // fail decoding.
                json(Json {
                    decodeEnumsCaseInsensitive = true
                })
            }
            // Request and socket timeouts are both 30 seconds; no connect timeout is set here.
            install(HttpTimeout) {
                requestTimeoutMillis = 30_000L
                socketTimeoutMillis = 30_000L
            }
        }
    }

    override fun getHttpClient(): HttpClient = client
}
