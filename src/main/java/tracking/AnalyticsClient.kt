/*
 * Stores each diagnostic record in the local cache, then starts a background delivery of
 * everything pending. Reading, sending and removing all run under one mutex, so each delivery
 * finishes before the next one starts. A failed send is only logged, and its batch stays cached
 * for the next record's delivery.
 */
package tracking

import app.ads.persistence.LocalCache
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.JsonObject
import logging.Logger
import remote.HttpReporter
import repository.AnalyticsRepository

/**
 * Stores each diagnostic record, then delivers what the store holds; records a failed delivery
 * kept stay for the next one.
 */
class AnalyticsClient(
    private val eventStore: LocalCache,
    private val httpReporter: HttpReporter,
) : AnalyticsRepository {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val deliveryLock = Mutex()

    override fun record(event: JsonObject) {
        // The record is stored before the launch, so it waits in the cache even when this delivery
        // fails.
        eventStore.add(event)
        scope.launch { deliver() }
    }

    private suspend fun deliver() = deliveryLock.withLock {
        val batch = eventStore.pending()
        if (batch.isEmpty()) return@withLock
        // On success the cache drops batch.size records. On failure nothing is removed, so the
        // whole batch goes out again next time.
        runCatching { httpReporter.send(batch) }
            .onSuccess { eventStore.remove(batch.size) }
            .onFailure { Logger.error(TAG, it) }
    }

    private companion object {
        const val TAG = "AnalyticsClient"
    }
}
