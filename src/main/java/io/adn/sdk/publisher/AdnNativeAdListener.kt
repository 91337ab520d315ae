/*
 * Publisher callbacks for a native ad; impression and click default to doing nothing.
 */
package io.adn.sdk.publisher

interface AdnNativeAdListener {
    fun onAdLoaded(renderer: AdnNativeAdRenderer)
    fun onAdLoadFailed(error: AdnAdError)
    fun onAdImpression() {}
    fun onAdClicked() {}
}
