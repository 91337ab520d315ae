package stub

import io.adn.sdk.publisher.AdnAdRequest
import io.adn.sdk.publisher.AdnFullscreenAd
import io.adn.sdk.publisher.AdnFullscreenAdListener
import io.adn.sdk.publisher.AdnNativeAd
import io.adn.sdk.publisher.AdnNativeAdListener
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowserLauncher

/**
 * The ad the facade hands out before the SDK has started: it does nothing and is never ready.
 */
class NoOpAd : AdnFullscreenAd, AdnNativeAd {
    override fun setListener(listener: AdnFullscreenAdListener?) {}

    override fun setListener(listener: AdnNativeAdListener?) {}

    override fun setInAppBrowserLauncher(launcher: AdnInAppBrowserLauncher?) {}

    override fun load(request: AdnAdRequest) {}

    override fun show() {}

    override fun isReady(): Boolean = false

    override fun destroy() {}
}
