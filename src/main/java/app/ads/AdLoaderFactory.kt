package app.ads

import display.BidTokenRequest
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnBidTokenCallback
import sdk.facade.SdkStarter

/**
 * Factory for creating [BidTokenRequest] instances.
 */
internal object AdLoaderFactory {

    /**
     * Creates a [BidTokenRequest] with the given parameters.
     *
     * @param placement Ad placement.
     * @param callback Callback receiving the bid token.
     * @param sdkInitializer SDK initializer.
     * @return A new [BidTokenRequest] instance.
     */
    fun createAdLoader(
        placement: AdnAdPlacement,
        callback: AdnBidTokenCallback,
        sdkInitializer: SdkStarter,
    ): BidTokenRequest = BidTokenRequest(
        placement,
        callback,
        sdkInitializer,
    )
}
