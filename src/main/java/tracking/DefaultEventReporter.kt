package tracking

import repository.EventReporter

/**
 * Sends each non-blank tracker URL through the bus.
 */
class DefaultEventReporter(private val bus: EventBus) : EventReporter {
    override fun send(urls: List<String>) {
        urls.filter { it.isNotBlank() }.forEach(bus::post)
    }
}
