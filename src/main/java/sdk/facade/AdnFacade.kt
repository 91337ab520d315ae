/*
 * Public entry point that gates SDK operations on whether one shared SdkStarter has reached
 * Success. Ad creation returns core-built ads when ready and inert NoOpAd instances otherwise,
 * with listeners attached in both cases so callers need not branch. Bid-token requests hand the
 * starter itself to the loader factory. Info and event calls pass the current readiness flag into
 * their helpers. The setters forward straight to SdkSettings or Logger and work whether or not
 * initialization has happened.
 */
package sdk.facade

import android.app.Activity
import android.content.Context
import app.ads.AdLoaderFactory
import app.ads.EventSender
import app.ads.SdkInfoProvider
import app.ads.SdkSettings
import core.SdkCore
import stub.NoOpAd
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnBidTokenCallback
import io.adn.sdk.publisher.AdnFullscreenAd
import io.adn.sdk.publisher.AdnFullscreenAdListener
import io.adn.sdk.publisher.AdnInitializationCallback
import io.adn.sdk.publisher.AdnInitializationStatus
import io.adn.sdk.publisher.AdnMediationType
import io.adn.sdk.publisher.AdnNativeAd
import io.adn.sdk.publisher.AdnNativeAdListener
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowserLauncher
import logging.Logger

object AdnFacade {
    /**
     * One starter serves the whole object, so every initialize call and readiness check sees the
     * same status.
     */
    private val starter = SdkStarter()

    // The SDK is always enabled in this build.
    private val isEnabled: Boolean
        get() = true

    fun requestBidToken(placement: AdnAdPlacement, callback: AdnBidTokenCallback) {
        if (!isEnabled) {
            // When disabled, the callback gets an empty token at once and no loader is built.
            callback.onComplete("")
            return
        }

        // Unlike the ad factories, this method checks no readiness itself; the starter is passed
        // to the loader instead.
        AdLoaderFactory.createAdLoader(placement, callback, starter).load()
    }

    fun createFullscreenAd(
        adPlacement: AdnAdPlacement,
        activity: Activity,
        listener: AdnFullscreenAdListener
    ): AdnFullscreenAd {
        // Only Success counts here: while initialization is still running or after Failure, the
        // caller gets a NoOpAd.
        val ad: AdnFullscreenAd = if (isInitialized()) {
            SdkCore.instance().createFullscreenAd(activity, adPlacement)
        } else {
            NoOpAd()
        }
        ad.setListener(listener)
        return ad
    }

    fun createNativeAd(
        activity: Activity,
        listener: AdnNativeAdListener,
        launcher: AdnInAppBrowserLauncher?
    ): AdnNativeAd {
        val ad: AdnNativeAd = if (isInitialized()) {
            SdkCore.instance().createNativeAd(activity)
        } else {
            NoOpAd()
        }
        ad.setListener(listener)
        // The launcher may be null and is passed to the ad unchanged.
        ad.setInAppBrowserLauncher(launcher)
        return ad
    }

    fun initialize(context: Context, callback: AdnInitializationCallback) {
        if (!isEnabled) {
            callback.onCompletion(AdnInitializationStatus.Failure)
            return
        }
        starter.initialize(context, callback)
    }

    /**
     * True only after a successful start, not while initialization is still in progress.
     */
    fun isInitialized(): Boolean = starter.isReady()

    fun getSdkInfo(): String = SdkInfoProvider.instance().buildInfo(isInitialized())

    fun getVersionName(): String = "4.30.0"

    /**
     * The readiness flag is read at call time, so events sent before initialization completes go
     * to a sender created with false.
     */
    fun sendEvent(eventJson: String) =
        EventSender.create(isInitialized()).send(eventJson)

    fun setTestMode(enable: Boolean) = SdkSettings.config().setTestMode(enable)
    fun setLoggingEnabled(enable: Boolean) = Logger.setEnabled(enable)

    fun setMediationType(mediationType: AdnMediationType) = SdkSettings.config().setMediationType(mediationType)

    fun setCustomData(jsonString: String) = SdkSettings.signals().setCustomData(jsonString)
    fun setTargetingParams(params: Map<String, Any>) = SdkSettings.signals().setTargetingParams(params)

    fun setSignalsContext(signalsContext: String) =
        SdkSettings.signals().setSignalsContext(signalsContext)

    fun setExtra(key: String, value: Any) = SdkSettings.config().setExtra(key, value)

    fun setPrivacyMode(enable: Boolean) = SdkSettings.config().setPrivacyMode(enable)
}
