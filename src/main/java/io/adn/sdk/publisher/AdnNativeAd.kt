package io.adn.sdk.publisher

import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowserLauncher

/**
 * A native ad: load it and get its renderer through the listener.
 */
interface AdnNativeAd {
    fun setListener(listener: AdnNativeAdListener?)
    fun setInAppBrowserLauncher(launcher: AdnInAppBrowserLauncher?)
    fun load(request: AdnAdRequest)
    fun destroy()
}
