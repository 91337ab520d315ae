/*
 * Turns diagnostic events into JSON records for AnalyticsRepository. setPlacement and startSession
 * store fallback values in volatile fields. Each report method builds the matching TrackingEvent:
 * a start, a success, a failure with its AdError, or a base event. record() then merges that event
 * with the run-wide values from EnvironmentBuilder.
 */
package diagnostics

import app.ads.api.RetryPolicy
import environment.EnvironmentBuilder
import errors.AdError
import io.adn.sdk.publisher.AdnAdPlacement
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import repository.AnalyticsRepository
import sdk.telemetry.DiagnosticEvent
import sdk.telemetry.TrackingEvent
import util.IdGenerator

/**
 * The reporter while diagnostics are on: each event becomes a record, with the run's environment
 * and the ad's placement and show session, handed to analytics for delivery.
 */
class EnabledEnvironment(
    private val analytics: AnalyticsRepository,
    private val envBuilder: EnvironmentBuilder,
    private val retryPolicy: RetryPolicy,
) : DiagnosticReporter {
    @Volatile
    private var placement: AdnAdPlacement? = null

    @Volatile
    private var showSessionId: String? = null

    override fun setPlacement(placement: AdnAdPlacement) {
        this.placement = placement
    }

    override fun startSession() {
        // Each call gives later events a new show session id. Events reported before any call get
        // a null showSessionId unless the event carries its own.
        showSessionId = IdGenerator.newId()
    }

    override fun reportStart(event: DiagnosticEvent) = record(event.createStart())

    override fun reportSuccess(event: DiagnosticEvent) = record(event.createSuccess())

    override fun reportFailure(event: DiagnosticEvent, error: AdError) = record(event.createFailure(error))

    override fun reportEvent(event: DiagnosticEvent) = record(event.buildBaseEvent())

    private fun record(event: TrackingEvent) {
        analytics.record(
            buildJsonObject {
                put("eventType", event.eventType)
                put("createdAt", envBuilder.createdAt)
                put("sdkSessionId", envBuilder.sessionId)
                put("deviceInfo", envBuilder.deviceInfo)
                // Values on the event win; the stored show session and placement only fill gaps.
                // Both adFormat and placementId fall back to the same placement.value.
                put("showSessionId", event.sessionId ?: showSessionId)
                put("adFormat", event.adFormat ?: placement?.value)
                put("placementId", event.placementId ?: placement?.value)
                put("creativeId", event.creativeId)
                put("creativeWidth", event.creativeWidth)
                put("creativeHeight", event.creativeHeight)
                // Params become a nested object. toJson keeps nulls, booleans and numbers typed
                // and turns anything else into its toString() text; for example, a list becomes a
                // string such as "[a, b]".
                put("params", JsonObject(event.params.mapValues { (_, value) -> toJson(value) }))
            },
        )
    }

    private fun toJson(value: Any?): JsonElement = when (value) {
        null -> JsonNull
        is Boolean -> JsonPrimitive(value)
        is Number -> JsonPrimitive(value)
        else -> JsonPrimitive(value.toString())
    }
}
