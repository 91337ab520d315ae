package app.ads.api

import io.adn.sdk.publisher.AdnAdPlacement

/**
 * Builds the bid token from the settings and the device, app and privacy sources.
 */
interface RequestBuilder {
    fun token(placement: AdnAdPlacement): String
}
