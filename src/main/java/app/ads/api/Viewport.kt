package app.ads.api

import ad.creative.config.AdResponse
import ad.creative.config.NativeCreative
import io.adn.sdk.publisher.AdnAdPlacement

/**
 * Fetches ads from the ad server (FeatureModule builds it).
 */
interface Viewport {
    /**
     * Posts the ad request for [placement] and maps the answer; throws ad.error.AdLoadException
     * (no fill, network or server error, unreadable answer).
     */
    suspend fun fetch(placement: AdnAdPlacement): AdResponse

    /**
     * The same request for a native placement; the answer is read as a native ad.
     */
    suspend fun fetchNative(placement: AdnAdPlacement): NativeCreative
}
