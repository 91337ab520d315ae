/*
 * Wraps a publisher signals payload into a PublisherSignalsEvent, stamped with the current UTC
 * time and the session context from the repository.
 */
package sdk.telemetry

import repository.PublisherSignalsRepository
import repository.SdkSessionRepository
import kotlinx.serialization.json.JsonObject
import util.TimeUtils

internal class PublisherSignalsEventFactory(
    private val publisherSignalsRepository: PublisherSignalsRepository,
    private val sdkSessionRepository: SdkSessionRepository,
) {
    fun createEvent(payload: JsonObject): PublisherSignalsEvent = PublisherSignalsEvent(
        payload = mergeSignals(payload),
        createdAt = TimeUtils.utcNow(),
        sessionContext = sdkSessionRepository.sessionContext(),
    )

    private fun mergeSignals(payload: JsonObject): JsonObject {
        val signals = publisherSignalsRepository.signals() ?: return payload
        // Map plus lets payload keys win over stored signals on duplicates. With no stored
        // signals, the payload is returned unchanged.
        return JsonObject(signals + payload)
    }
}
