package app.ads.core

import android.os.Build

/**
 * Where the SDK talks to: the ad server address and whether diagnostics are sent there.
 */
class NetworkConfig(private val enabled: Boolean = false) {

    /**
     * The ad server base URL, read on each call from the system property adn.server.url.
     */
    fun serverUrl(): String = System.getProperty(SERVER_URL_PROPERTY) ?: DEFAULT_SERVER_URL

    /**
     * Whether diagnostics go to the server outside test mode.
     */
    fun isEnabled(): Boolean = enabled

    fun appInfo(): AppInfo = AppInfo("${Build.MANUFACTURER} ${Build.MODEL}; Android ${Build.VERSION.RELEASE}")

    class AppInfo(private val source: String) {
        fun source(): String = source
    }

    companion object {
        const val SERVER_URL_PROPERTY = "adn.server.url"
        const val DEFAULT_SERVER_URL = "http://127.0.0.1:8080"
    }
}
