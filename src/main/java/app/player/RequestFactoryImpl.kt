/*
 * Implements RequestFactory by passing asset preparation straight to the event queue, which runs
 * it on the IO dispatcher and suspends until the downloads finish.
 */
package app.player

import ad.creative.config.AdResponse
import app.ads.api.ConnectionPool
import app.ads.api.EventQueue
import app.ads.api.RequestFactory

class RequestFactoryImpl(
    private val connectionPool: ConnectionPool,
    private val eventQueue: EventQueue,
) : RequestFactory {
    override suspend fun prepareAssets(ad: AdResponse) = eventQueue.prepare(ad)
}
