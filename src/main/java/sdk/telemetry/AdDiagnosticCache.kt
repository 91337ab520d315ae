/*
 * Immutable snapshot of the shown ad's diagnostic fields. It defaults to nulls, no show started
 * and zero expected scenes; the getters only read it back.
 */
package sdk.telemetry

import io.adn.sdk.publisher.AdnAdPlacement

/**
 * What diagnostics know about the ad being shown; every event built after
 * [DiagnosticEvent.applyDiagnosticCache] carries it.
 */
class AdDiagnosticCache(
    private val adId: String? = null,
    private val sessionId: String? = null,
    private val placement: AdnAdPlacement? = null,
    private val adSize: AdSize? = null,
    private val showStarted: Boolean = false,
    private val sceneExpectedCount: Int = 0,
) {
    fun adId(): String? = adId

    fun sessionId(): String? = sessionId

    /**
     * The placement's wire name, so REWARDED gives rewarded; null without a placement.
     */
    fun adFormat(): String? = placement?.value

    fun placement(): AdnAdPlacement? = placement

    fun adSize(): AdSize? = adSize

    fun showStarted(): Boolean = showStarted

    fun sceneExpectedCount(): Int = sceneExpectedCount

    /**
     * Width and height are kept as strings.
     */
    class AdSize(private val width: String, private val height: String) {
        fun width(): String = width

        fun height(): String = height
    }
}
