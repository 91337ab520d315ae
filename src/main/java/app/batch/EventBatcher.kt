package app.batch

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import java.util.Collections

/**
 * Collects events and hands them to sender in batches of at most batchSize, one flush per enqueue
 * signal.
 */
class EventBatcher(
    private val batchSize: Int,
    scope: CoroutineScope,
    private val sender: suspend (List<Any?>) -> Unit
) {
    /**
     * Shared by enqueue callers and the flushing coroutine, so each compound step locks its
     * monitor.
     */
    private val eventsQueue: MutableList<Any?> = Collections.synchronizedList(mutableListOf<Any?>())
    private val signal = Channel<Unit>(Channel.UNLIMITED)

    init {
        scope.launch {
            // Each signal triggers one flush attempt.
            for (ignored in signal) {
                flush()
            }
        }
    }

    private fun drainQueue(): List<Any?> = synchronized(eventsQueue) {
        val count = minOf(eventsQueue.size, batchSize)
        // Takes from the front, so events leave in arrival order; with 7 queued and batchSize 5,
        // five go and two remain.
        List(count) { eventsQueue.removeAt(0) }
    }

    private suspend fun flush() {
        runCatching {
            val batch = drainQueue()
            if (batch.isEmpty()) return
            val result = runCatching { sender(batch) }
            if (result.isFailure) {
                // A failed batch goes back to the front of the queue.
                synchronized(eventsQueue) {
                    // Put back at index 0, so failed events stay ahead of any that arrived during
                    // the send.
                    eventsQueue.addAll(0, batch)
                }
            }
        }
    }

    fun clear() = synchronized(eventsQueue) { eventsQueue.clear() }

    fun enqueue(event: Any?) {
        runCatching {
            synchronized(eventsQueue) { eventsQueue.add(event) }
            // With unlimited capacity, trySend always succeeds while the channel is open.
            signal.trySend(Unit)
        }
    }
}
