/*
 * Turns SDK fullscreen ad callbacks into JSON strings passed to the Unity callback, prefixing each
 * event name by placement, so "LoadedEvent" for an interstitial becomes
 * "OnInterstitialLoadedEvent". A load failure or a close also invokes onComplete after the event
 * is sent, which lets the owner discard the ad. Building and sending run inside runCatching, so a
 * failure is logged rather than thrown back into the SDK callback.
 */
package io.adn.unityplugin.internal.listeners

import android.util.Log

import io.adn.sdk.publisher.AdnAdError
import io.adn.sdk.publisher.AdnAdInfo
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnFullscreenAdListener
import io.adn.unityplugin.publisher.AdnUnityCallback

import org.json.JSONObject

internal class FullscreenAdListener(
    private val placement: AdnAdPlacement,
    private val unityCallback: AdnUnityCallback?,
    private val onComplete: () -> Unit,
) : AdnFullscreenAdListener {
    // Set by onAdRewarded, which comes before onAdClosed.
    private var rewarded = false

    override fun onAdLoaded(adInfo: AdnAdInfo) {
        forwardUnityEvent(eventName = "LoadedEvent", adInfo = adInfo)
    }

    override fun onAdLoadFailed(error: AdnAdError) {
        forwardUnityEvent(eventName = "LoadFailedEvent", error = error)
        onComplete.invoke()
    }

    override fun onAdImpression(adInfo: AdnAdInfo?) {
        forwardUnityEvent(eventName = "ImpressionEvent", adInfo = adInfo)
    }

    override fun onAdShown(adInfo: AdnAdInfo?) {
        forwardUnityEvent(eventName = "DisplayedEvent", adInfo = adInfo)
    }

    override fun onAdShowFailed(
        adInfo: AdnAdInfo?,
        error: AdnAdError,
    ) {
    }

    override fun onAdClicked(adInfo: AdnAdInfo?) {
        forwardUnityEvent(eventName = "ClickedEvent", adInfo = adInfo)
    }

    override fun onAdClosed(adInfo: AdnAdInfo?) {
        forwardUnityEvent(
            eventName = "HiddenEvent",
            adInfo = adInfo,
            additionalParams = mapOf("rewardUser" to rewarded),
        )
        onComplete.invoke()
    }

    override fun onAdRewarded(info: AdnAdInfo?) {
        super.onAdRewarded(info)
        rewarded = true
    }

    private fun buildEventArgs(
        eventName: String,
        adInfo: AdnAdInfo? = null,
        error: AdnAdError? = null,
        additionalParams: Map<String, Any?>? = null,
    ): JSONObject {
        // For a rewarded close the result looks like
        // {"name":"OnRewardedAdHiddenEvent","id":…,"adFormat":…,"revenue":…,"creativeId":…,"rewardUser":true}.
        // The ad fields appear only when adInfo is non-null, and the error fields only when an
        // error is given.
        val eventArgs = JSONObject()

        eventArgs.put("name", getEventNameByPlacement(eventName))

        adInfo?.let {
            eventArgs.put("id", adInfo.id)
            eventArgs.put("adFormat", placement.value)
            eventArgs.put("revenue", adInfo.price)
            eventArgs.put("creativeId", adInfo.creativeId)
        }

        error?.let {
            eventArgs.put("errorCode", error.errorCode)
            eventArgs.put("errorMessage", error.errorMessage)
        }

        // Applied last, so an extra key such as "name" would overwrite the built value, and with
        // org.json a null value removes the key.
        additionalParams?.forEach { (key, value) -> eventArgs.put(key, value) }

        return eventArgs
    }

    private fun forwardUnityEvent(
        eventName: String,
        adInfo: AdnAdInfo? = null,
        error: AdnAdError? = null,
        additionalParams: Map<String, Any?>? = null,
    ) {
        runCatching {
            // With no Unity callback, nothing is built or logged and the event is silently
            // dropped.
            unityCallback?.let { callback ->
                val eventArgs =
                    buildEventArgs(
                        eventName = eventName,
                        adInfo = adInfo,
                        error = error,
                        additionalParams = additionalParams,
                    )
                callback.onEvent(eventArgs.toString())
            }
        }.onFailure {
            Log.e("AdnSdk", "[AdnUnityPlugin] ERROR: Failed to forward unity event $eventName - ${it.message}")
        }
    }

    private fun getEventNameByPlacement(eventName: String): String {
        // The when has no else branch, so each placement maps to exactly one prefix, and NATIVE,
        // for example, gives "OnNativeAd" followed by the event name.
        return when (placement) {
            AdnAdPlacement.INTERSTITIAL -> "OnInterstitial$eventName"
            AdnAdPlacement.REWARDED -> "OnRewardedAd$eventName"
            AdnAdPlacement.NATIVE -> "OnNativeAd$eventName"
        }
    }
}
