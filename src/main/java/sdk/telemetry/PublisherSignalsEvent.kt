/*
 * Immutable record pairing a signals payload with its creation time and session context.
 */
package sdk.telemetry

import kotlinx.serialization.json.JsonObject

internal data class PublisherSignalsEvent(
    val payload: JsonObject,
    val createdAt: String,
    val sessionContext: SessionContext,
)
