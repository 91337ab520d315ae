/*
 * Supplies the user agent string and HTTP engine used when the shared Ktor client is built.
 */
package app.ads.sdk

import android.content.Context
import android.webkit.WebSettings
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.engine.okhttp.OkHttp

object UserAgentProvider {

    private var cachedEngine: HttpClientEngine? = null

    fun getUserAgent(context: Context): String {
        // Any Throwable from WebSettings yields a fixed fallback string, so building the client
        // never fails on this lookup.
        return try {
            WebSettings.getDefaultUserAgent(context)
        } catch (e: Throwable) {
            "Mozilla/5.0 (Linux; Android 12; Pixel 6 Build/SD1A.210817.023; wv) " +
                    "AppleWebKit/537.36 (KHTML, like Gecko) " +
                    "Version/4.0 Chrome/94.0.4606.71 Mobile Safari/537.36"
        }
    }

    fun getEngine(): HttpClientEngine {
        // Returns cachedEngine when it is set, otherwise a new OkHttp engine on each call.
        return cachedEngine ?: OkHttp.create {}
    }
}
