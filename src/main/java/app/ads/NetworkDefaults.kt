/*
 * Supplies the Ktor engine and user-agent string for HTTP clients. Both are computed anew on each
 * call, so a caller that needs a single engine must keep the one it gets, as a lazy property does.
 */
package app.ads

import android.content.Context
import android.webkit.WebSettings
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.engine.okhttp.OkHttpConfig

/**
 * Default network configuration shared by HTTP client providers.
 */
internal object NetworkDefaults {
    private var sharedEngine: HttpClientEngine? = null

    /**
     * While sharedEngine is null, every call creates a new OkHttp engine.
     */
    private fun createEngine(): HttpClientEngine = sharedEngine ?: OkHttp.create(::configureEngine)

    private fun configureEngine(create: OkHttpConfig) {
        // Declare any configurations for OkHttp here
    }

    /**
     * Returns the Ktor HTTP client engine used by the SDK.
     */
    fun getEngine(): HttpClientEngine = createEngine()

    /**
     * Any exception from the WebView user-agent lookup is caught and replaced by a fixed
     * WebView-style string, so this never throws to callers.
     */
    private fun userAgentOrDefault(context: Context): String = runCatching {
        WebSettings.getDefaultUserAgent(context)
    }.getOrElse {
        // Fallback to a standard Android WebView User-Agent
        "Mozilla/5.0 (Linux; Android 12; Pixel 6 Build/SD1A.210817.023; wv) " +
            "AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/94.0.4606.71 " +
            "Mobile Safari/537.36"
    }

    /**
     * Returns the default WebView user agent used for HTTP calls.
     */
    fun getUserAgent(context: Context): String = userAgentOrDefault(context)
}
