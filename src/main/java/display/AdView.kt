/*
 * Drives one fullscreen ad from load to close for the publisher's listener. load() runs on a
 * main-thread scope: AdRequest.load returns the response and AdSession.prepare fetches its assets.
 * Only after both does it store adResponse and adInfo, which isReady() and show() check. show()
 * spends the response, creates a scene controller through ServiceLocator and turns its AdAction
 * stream into listener callbacks until Finish. destroy() cancels the scope and drops the held ad
 * and listener.
 */
package display

import ad.creative.config.AdResponse
import ad.creative.config.CloseReason
import ad.error.AdLoadException
import android.app.Activity
import app.ad.session.AdAction
import app.ads.locator.ServiceLocator
import app.ads.runtime.AdRequest
import app.ads.runtime.AdSession
import diagnostics.DiagnosticReporter
import io.adn.sdk.publisher.AdnAdError
import io.adn.sdk.publisher.AdnAdInfo
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnAdRequest
import io.adn.sdk.publisher.AdnFullscreenAd
import io.adn.sdk.publisher.AdnFullscreenAdListener
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.launch
import logging.Logger

/**
 * An interstitial or rewarded ad. load() fetches and maps the ad through the [adRequest],
 * downloads its assets through the [adSession], then reports onAdLoaded on the main
 * thread; any failure reports onAdLoadFailed with a code and a message.
 */
class AdView(
    private val activity: Activity,
    private val placement: AdnAdPlacement,
    private val adSession: AdSession,
    private val adRequest: AdRequest,
    private val diagnosticReporter: DiagnosticReporter,
) : AdnFullscreenAd {

    /**
     * SupervisorJob keeps a failed child from cancelling the scope, so later loads and shows still
     * run. Dispatchers.Main puts every listener call on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    @Volatile
    private var listener: AdnFullscreenAdListener? = null

    @Volatile
    private var adResponse: AdResponse? = null

    @Volatile
    private var adInfo: AdnAdInfo? = null

    /**
     * Holds only the latest load, so the next load() can cancel it.
     */
    private var loadJob: Job? = null

    override fun setListener(listener: AdnFullscreenAdListener?) {
        this.listener = listener
    }

    override fun load(request: AdnAdRequest) {
        // The when has one branch, so requested is always the bid-fetch request's placement. The
        // constructor's placement is used only for the reward check.
        val requested = when (request) {
            is AdnAdRequest.AdBidFetchRequest -> request.placement
        }
        // A new load replaces the ad held so far.
        loadJob?.cancel()
        // Cleared before the new job starts. While the new load runs, isReady() reports false and
        // show() refuses.
        adResponse = null
        adInfo = null
        loadJob = scope.launch {
            try {
                val response = adRequest.load(requested)
                try {
                    adSession.prepare(response)
                } catch (e: CancellationException) {
                    // Cancellation is rethrown, so a replaced or destroyed load ends quietly
                    // instead of being reported as an asset failure.
                    throw e
                } catch (e: Exception) {
                    // Any other prepare failure is wrapped with code ASSET_ERROR; a message "x"
                    // becomes "Asset download failed: x". The outer catch then reports it.
                    throw AdLoadException(AdLoadException.ASSET_ERROR, "Asset download failed: ${e.message}", e)
                }
                // Built from the first creative only. An empty creatives list throws
                // NoSuchElementException, which the outer catch reports as INTERNAL_ERROR.
                val info = AdnAdInfo(
                    id = response.creatives.first().adContext.id,
                    price = response.creatives.first().adContext.price,
                    creativeId = response.creatives.first().creativeId,
                )
                // Stored only after the assets are prepared, so a failed load leaves the ad not
                // ready.
                adResponse = response
                adInfo = info
                listener?.onAdLoaded(info)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Logger.error(TAG, e)
                listener?.onAdLoadFailed(e.toAdError())
            }
        }
    }

    override fun show() {
        val response = adResponse
        if (response == null) {
            // A second show() after a successful one also lands here, with the earlier adInfo
            // still attached, because only adResponse is cleared on show.
            listener?.onAdShowFailed(adInfo, AdnAdError(AdLoadException.NOT_READY, "The ad is not loaded"))
            return
        }
        val info = adInfo
        // One show per load: the ad is spent once it is shown.
        adResponse = null
        val controller = ServiceLocator.getComponent().createSceneController(activity, response, diagnosticReporter)
        // Collecting starts before the show, so no action of the controller is missed.
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            // The predicate runs the callbacks first and returns false only for Finish. Collection
            // therefore ends right after the first Finish has been reported.
            controller.events.takeWhile { action ->
                when (action) {
                    AdAction.Close -> {
                        listener?.onAdShown(info)
                        listener?.onAdImpression(info)
                    }
                    AdAction.Continue -> listener?.onAdClicked(info)
                    is AdAction.Finish -> {
                        // A rewarded ad that the user went through to its end earns the reward.
                        if (placement == AdnAdPlacement.REWARDED && action.reason == CloseReason.User) {
                            // Only the placement and CloseReason.User decide the reward, so an
                            // interstitial never calls onAdRewarded.
                            listener?.onAdRewarded(info)
                        }
                        listener?.onAdClosed(info)
                    }
                }
                action !is AdAction.Finish
            }.collect()
        }
        controller.show(activity)
    }

    override fun isReady(): Boolean = adResponse != null

    override fun destroy() {
        // Stops any running load and any show collector. The scope is not recreated, so a load()
        // after destroy() never runs its body.
        scope.cancel()
        adResponse = null
        adInfo = null
        listener = null
    }

    /**
     * An AdLoadException keeps its own code. Any other exception maps to INTERNAL_ERROR with its
     * message, or its toString() when the message is null.
     */
    private fun Exception.toAdError(): AdnAdError = when (this) {
        is AdLoadException -> AdnAdError(code, message.orEmpty())
        else -> AdnAdError(AdLoadException.INTERNAL_ERROR, message ?: toString())
    }

    private companion object {
        const val TAG = "AdView"
    }
}
