/*
 * Bridges calls from Unity to the AdnFacade singleton and holds at most one interstitial and one
 * rewarded fullscreen ad. initialize should run first, because it stores the Unity callback that
 * each ad listener captures. Loads are refused with a logged error until the SDK reports itself
 * initialized. A load creates an instance only when none is held, and that instance's listener
 * uses its onComplete hook to destroy and clear it after a load failure or a close.
 */
package io.adn.unityplugin.internal

import android.app.Activity
import android.util.Log

import com.unity3d.player.UnityPlayer

import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnAdRequest
import io.adn.sdk.publisher.AdnFullscreenAd
import io.adn.unityplugin.internal.listeners.FullscreenAdListener
import io.adn.unityplugin.internal.listeners.InitializationCallback
import io.adn.unityplugin.publisher.AdnUnityCallback
import sdk.facade.AdnFacade

internal class UnityPluginManager {
    /**
     * Null until loadInterstitial creates an instance, and reset to null by destroyInterstitial.
     */
    private var interstitialAd: AdnFullscreenAd? = null
    private var rewardedAd: AdnFullscreenAd? = null

    /**
     * Set by initialize and copied into each ad listener when the instance is created, so an ad
     * made before initialize keeps a null callback and its events are dropped.
     */
    private var unityCallback: AdnUnityCallback? = null

    /**
     * Records the last value given to setVerboseLogging.
     */
    private var logsEnabled = false

    fun isInitialized(): Boolean = AdnFacade.isInitialized()

    fun setTestMode(isTesting: Boolean) {
        AdnFacade.setTestMode(isTesting)
    }

    fun setVerboseLogging(enabled: Boolean) {
        logsEnabled = enabled
        AdnFacade.setLoggingEnabled(enabled)
    }

    fun logSdkDebugInfo(): String? = AdnFacade.getSdkInfo()

    fun initialize(callback: AdnUnityCallback) {
        unityCallback = callback

        // Initialize the SDK
        AdnFacade.initialize(context = currentActivity(), callback = InitializationCallback(callback))
    }

    fun setSdkParameter(key: String, value: String) {
        AdnFacade.setExtra(key, convertStringValue(value))
    }

    fun setPublisherSignal(key: String, value: String) {
        // Sends a one-entry map, so ("age", "30") becomes {age=30} with an Int value.
        val signals = mapOf(key to convertStringValue(value))
        AdnFacade.setTargetingParams(signals)
    }

    fun setPublisherSignals(json: String) {
        AdnFacade.setCustomData(json)
    }

    fun setPublisherSignalsContext(signalsContext: String) {
        AdnFacade.setSignalsContext(signalsContext)
    }

    fun sendPublisherSignalsEvent(eventJson: String) {
        AdnFacade.sendEvent(eventJson)
    }

    fun loadInterstitial() {
        if (!isInitialized()) {
            logUninitializedAccessError("loadInterstitial")
            return
        }

        // Reuses an existing instance, so repeated loads call load again on the same object
        // instead of creating another.
        if (interstitialAd == null) {
            val ad =
                AdnFacade.createFullscreenAd(
                    adPlacement = AdnAdPlacement.INTERSTITIAL,
                    activity = currentActivity(),
                    listener =
                        FullscreenAdListener(
                            placement = AdnAdPlacement.INTERSTITIAL,
                            unityCallback = unityCallback,
                            onComplete = {
                                destroyInterstitial()
                            },
                        ),
                )
            interstitialAd = ad
        }
        // Runs on the new or kept instance, and results come back through the listener as Unity
        // events.
        interstitialAd?.load(AdnAdRequest.AdBidFetchRequest(AdnAdPlacement.INTERSTITIAL))
    }

    fun showInterstitial() {
        interstitialAd?.show()
    }

    /**
     * False when no instance is held, for example before the first load or after a close or load
     * failure cleared it.
     */
    fun isInterstitialReady(): Boolean = interstitialAd?.isReady() ?: false

    fun loadRewardedAd() {
        if (!isInitialized()) {
            logUninitializedAccessError("loadRewardedAd")
            return
        }

        if (rewardedAd == null) {
            val ad =
                AdnFacade.createFullscreenAd(
                    adPlacement = AdnAdPlacement.REWARDED,
                    activity = currentActivity(),
                    listener =
                        FullscreenAdListener(
                            placement = AdnAdPlacement.REWARDED,
                            unityCallback = unityCallback,
                            onComplete = {
                                destroyRewardedAd()
                            },
                        ),
                )
            rewardedAd = ad
        }
        rewardedAd?.load(AdnAdRequest.AdBidFetchRequest(AdnAdPlacement.REWARDED))
    }

    fun showRewardedAd() {
        rewardedAd?.show()
    }

    fun isRewardedAdReady(): Boolean = rewardedAd?.isReady() ?: false

    // PRIVATE METHODS //
    private fun currentActivity(): Activity = UnityPlayer.currentActivity

    private fun logUninitializedAccessError(callingMethod: String) {
        val message = "[AdnUnityPlugin] ERROR: Failed to execute $callingMethod() - please ensure the Adn Unity Plugin has been initialized"
        Log.e("AdnSdk", message)
    }

    /**
     * Checks in this order: the exact lowercase strings "true" and "false" become Booleans, then
     * Int is tried, then Float, and otherwise the original String is kept. "TRUE" stays a String,
     * "42" gives Int 42, "3000000000" overflows Int and becomes Float 3.0E9, and "1e3" gives Float
     * 1000.0.
     */
    private fun convertStringValue(value: String): Any {
        return when {
            value == "true" -> true
            value == "false" -> false
            value.toIntOrNull() != null -> value.toInt()
            value.toFloatOrNull() != null -> value.toFloat()
            else -> value
        }
    }

    private fun destroyInterstitial() {
        interstitialAd?.let { destroyFullscreenAd(fullscreenAd = it) }
        // Cleared even when nothing was held, so isInterstitialReady returns false and the next
        // load makes a new instance.
        interstitialAd = null
    }

    private fun destroyRewardedAd() {
        rewardedAd?.let { destroyFullscreenAd(fullscreenAd = it) }
        rewardedAd = null
    }

    private fun destroyFullscreenAd(fullscreenAd: AdnFullscreenAd) {
        // Detaches the listener before destroy, so this plugin's listener is no longer attached to
        // the destroyed ad.
        fullscreenAd.setListener(null)
        fullscreenAd.destroy()
    }
}
