/*
 * Wraps a placement, bid token callback and SDK starter into a BidTokenRequest, returned only as
 * the AdRequest interface so callers do not depend on the concrete type.
 */
package app.ads.sdk

import display.AdRequest
import display.BidTokenRequest
import sdk.facade.SdkStarter
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnBidTokenCallback

internal object AdLoaderFactories {
    fun createAdRequest(
        placement: AdnAdPlacement,
        callback: AdnBidTokenCallback,
        sdkInitializer: SdkStarter,
    ) : AdRequest = BidTokenRequest(
        placement = placement,
        bidTokenCallback = callback,
        sdkInitializer = sdkInitializer,
    )
}
