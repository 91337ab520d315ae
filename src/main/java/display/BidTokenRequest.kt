package display

import app.ads.locator.ServiceLocator
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnBidTokenCallback
import io.adn.sdk.publisher.AdnInitializationStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Logger
import sdk.facade.SdkStarter

/**
 * A bid token request: waits until the SDK start has finished, then hands the callback the
 * token built for [placement] (on the main thread), or "" when the start failed.
 */
class BidTokenRequest(
    private val placement: AdnAdPlacement,
    private val bidTokenCallback: AdnBidTokenCallback,
    private val sdkInitializer: SdkStarter,
) : AdRequest {
    override fun load() {
        CoroutineScope(Dispatchers.Main).launch {
            val token = when (sdkInitializer.awaitReady()) {
                AdnInitializationStatus.Success -> runCatching {
                    ServiceLocator.getComponent().getRequestBuilder().token(placement)
                }.onFailure { Logger.error(TAG, it) }.getOrDefault("")
                else -> ""
            }
            bidTokenCallback.onComplete(token)
        }
    }

    private companion object {
        const val TAG = "BidTokenRequest"
    }
}
