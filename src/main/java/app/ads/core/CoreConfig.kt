package app.ads.core

import io.adn.sdk.publisher.AdnMediationType
import java.util.concurrent.ConcurrentHashMap

/**
 * The publisher's SDK settings (AdnFacade's setters), read by the bid token and ad request
 * builders and by the diagnostics switch.
 */
class CoreConfig {
    @Volatile
    private var testMode = false

    @Volatile
    private var mediationType: AdnMediationType? = null

    @Volatile
    private var privacyMode = false

    private val extras = ConcurrentHashMap<String, Any>()

    fun setTestMode(enable: Boolean) {
        testMode = enable
    }

    fun isTestMode(): Boolean = testMode

    fun setMediationType(type: AdnMediationType) {
        mediationType = type
    }

    fun mediationType(): AdnMediationType? = mediationType

    /**
     * A later value for the same key replaces the earlier one.
     */
    fun setExtra(key: String, value: Any) {
        extras[key] = value
    }

    fun extras(): Map<String, Any> = extras.toMap()

    fun setPrivacyMode(enable: Boolean) {
        privacyMode = enable
    }

    fun isPrivacyMode(): Boolean = privacyMode
}
