package app.ads

import app.ads.locator.ServiceLocator
import app.ads.sdk.SharedConfigs
import app.batch.EventBatcher
import core.SdkCore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import logging.Logger
import sdk.telemetry.PublisherSignalsEvent
import sdk.telemetry.PublisherSignalsEventFactory

/**
 * Sends the publisher's signals events. Before the SDK has started nothing is sent; after it, each
 * event gets the stored signals and the session, and goes to the ad server in batches.
 */
internal class EventSender private constructor(private val isInitialized: Boolean) {

    fun send(eventJson: String) {
        if (!isInitialized) {
            Logger.info("SDK is not initialized: publisher signals event not sent")
            return
        }
        runCatching {
            val payload = Json.parseToJsonElement(eventJson).jsonObject
            val factory = PublisherSignalsEventFactory(
                SdkSettings.signals(),
                SdkCore.instance().sessionRepository,
            )
            batcher.enqueue(factory.createEvent(payload))
        }.onFailure { Logger.error(TAG, it) }
    }

    companion object {
        private const val TAG = "EventSender"
        private const val BATCH_SIZE = 10

        /**
         * One batcher for the whole SDK, so events of separate sends share batches.
         */
        private val batcher by lazy {
            EventBatcher(BATCH_SIZE, CoroutineScope(SupervisorJob() + Dispatchers.IO), ::postBatch)
        }

        fun create(isInitialized: Boolean): EventSender = EventSender(isInitialized)

        /**
         * Throws on a failed post, so the batcher keeps the events for the next flush.
         */
        private suspend fun postBatch(events: List<Any?>) {
            val body = JsonArray(events.filterIsInstance<PublisherSignalsEvent>().map(::toJson))
            val response = ServiceLocator.getComponent().getImageLoader()
                .postJson(SharedConfigs.getNetworkConfig().serverUrl() + "/events", body.toString())
            check(response.isSuccess()) { "Events post failed: ${response.status}" }
        }

        private fun toJson(event: PublisherSignalsEvent) = buildJsonObject {
            put("payload", event.payload)
            put("createdAt", event.createdAt)
            put("sessionContext", buildJsonObject {
                put("sessionId", event.sessionContext.sessionId)
                put("sessionCount", event.sessionContext.sessionCount)
                put("sessionStartDate", event.sessionContext.sessionStartDate)
            })
        }
    }
}
