package app.ads.api

import ad.creative.config.AdResponse

/**
 * Creates the ad sessions' requests over the connection pool and the event queue.
 */
interface RequestFactory {
    /** Fetches the assets of a loaded ad through the event queue. */
    suspend fun prepareAssets(ad: AdResponse)
}
