/*
 * Publisher callbacks across a fullscreen ad's load and show; onAdLoaded always gets an AdnAdInfo,
 * while the show-time callbacks take a nullable one.
 */
package io.adn.sdk.publisher

interface AdnFullscreenAdListener {
    fun onAdLoaded(adInfo: AdnAdInfo)
    fun onAdLoadFailed(error: AdnAdError)
    fun onAdImpression(adInfo: AdnAdInfo?)
    fun onAdShown(adInfo: AdnAdInfo?)
    fun onAdShowFailed(adInfo: AdnAdInfo?, error: AdnAdError)
    fun onAdClicked(adInfo: AdnAdInfo?)
    fun onAdClosed(adInfo: AdnAdInfo?)

    /**
     * Rewarded ads only.
     */
    fun onAdRewarded(info: AdnAdInfo?) {}
}
