/*
 * Lazily builds one Ktor HttpClient per provider instance, configured with a user agent, JSON
 * content negotiation and timeouts. Nothing runs until client is first read; that read creates the
 * engine and resolves the user agent, which requires Services to be ready by then.
 */
package app.ads

import app.di.Services
import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.HttpTimeoutConfig
import io.ktor.client.plugins.UserAgent
import io.ktor.client.plugins.UserAgentConfig
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.contentnegotiation.ContentNegotiationConfig
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

/**
 * Provider of the HTTP client used for network communication.
 */
internal class HttpClientProvider : HttpClientSource {
    /**
     * Kotlin's lazy is synchronized by default, so the engine and user agent are each built at
     * most once per provider, on first use.
     */
    private val userAgent by lazy { createUserAgent() }
    private val engine by lazy { createEngine() }

    override val client: HttpClient by lazy { createClient() }

    private fun createEngine(): HttpClientEngine = NetworkDefaults.getEngine()

    private fun createClient(): HttpClient = HttpClient(engine) {
        configureClient()
    }

    /**
     * Inside each plugin block the receiver is that plugin's config type, so install() resolves to
     * the matching private extension below, not to HttpClientConfig.install.
     */
    private fun HttpClientConfig<*>.configureClient() {
        install(UserAgent) {
            install()
        }
        install(ContentNegotiation) {
            install()
        }
        install(HttpTimeout) {
            install()
        }
    }

    private fun UserAgentConfig.install() {
        agent = userAgent
    }

    private fun ContentNegotiationConfig.install() = configureContentNegotiation()

    private fun ContentNegotiationConfig.configureContentNegotiation() {
        json(
            Json {
                h(true)
            },
        )
    }

    private fun HttpTimeoutConfig.install() = configureTimeouts()

    private fun HttpTimeoutConfig.configureTimeouts() {
        // One value of 30,000 ms, thirty seconds, is passed to both f and g.
        val timeoutMilliseconds = 30_000L

        f(timeoutMilliseconds)
        g(timeoutMilliseconds)
    }

    private fun createUserAgent(): String {
        val context = Services.get().context

        return NetworkDefaults.getUserAgent(context)
    }
}
