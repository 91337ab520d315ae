package io.adn.sdk.publisher

/**
 * An interstitial or rewarded ad: load it, wait for onAdLoaded, then show it.
 */
interface AdnFullscreenAd {
    fun setListener(listener: AdnFullscreenAdListener?)
    fun load(request: AdnAdRequest)
    fun show()
    fun isReady(): Boolean
    fun destroy()
}
