/*
 * Loads one native ad and hands its renderer to the publisher. load() releases any previous ad,
 * then runs on a main-thread scope. It fetches the creative from the component's Viewport,
 * rewrites its images to local files in prepare() and builds a NativeAdViewModel with the current
 * in-app browser launcher. It then forwards the model's click and impression events to the
 * listener and calls onAdLoaded. Failures reach onAdLoadFailed with the exception's own code, or
 * INTERNAL_ERROR. destroy() cancels the scope and releases the renderer.
 */
package display

import ad.creative.config.AdAsset.MediaAsset
import ad.creative.config.AssetResource
import ad.creative.config.NativeAdEvent
import ad.creative.config.NativeCreative
import ad.error.AdLoadException
import android.app.Activity
import android.net.Uri
import app.ads.image.ImageLoader
import app.ads.locator.ServiceLocator
import app.ads.runtime.AdLoader
import app.ads.runtime.AdRenderer
import app.ads.runtime.AdSession
import app.nativead.NativeAdViewModel
import diagnostics.DiagnosticReporter
import io.adn.sdk.publisher.AdnAdError
import io.adn.sdk.publisher.AdnAdRequest
import io.adn.sdk.publisher.AdnNativeAd
import io.adn.sdk.publisher.AdnNativeAdListener
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowserLauncher
import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger

/**
 * A native ad. load() fetches the ad for the request's placement through the component's Viewport
 * (the request carries the native template), downloads its images, builds the renderer
 * (AdRendererFactory.createNativeAdViewModel) and hands it to the listener on the main thread; the
 * renderer's clicks and impression reach the listener too. Any failure reports onAdLoadFailed.
 */
class BannerView(
    private val activity: Activity,
    private val adSession: AdSession,
    private val adRenderer: AdRenderer,
    private val adLoader: AdLoader,
    private val diagnosticReporter: DiagnosticReporter,
) : AdnNativeAd {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    @Volatile
    private var listener: AdnNativeAdListener? = null

    /**
     * Read when the renderer is built, so a launcher set after onAdLoaded does not reach the
     * current renderer.
     */
    @Volatile
    private var launcher: AdnInAppBrowserLauncher? = null

    /**
     * Owned here: destroyed on every new load() and on destroy().
     */
    private var renderer: NativeAdViewModel? = null

    private var loadJob: Job? = null

    override fun setListener(listener: AdnNativeAdListener?) {
        this.listener = listener
    }

    override fun setInAppBrowserLauncher(launcher: AdnInAppBrowserLauncher?) {
        this.launcher = launcher
    }

    override fun load(request: AdnAdRequest) {
        val placement = when (request) {
            is AdnAdRequest.AdBidFetchRequest -> request.placement
        }
        // A new load replaces the ad held so far.
        loadJob?.cancel()
        // Released before the new fetch, so a reload that fails leaves no renderer at all.
        renderer?.destroy()
        renderer = null
        loadJob = scope.launch {
            try {
                val component = ServiceLocator.getComponent()
                val ad = component.getViewport().fetchNative(placement)
                val prepared = try {
                    prepare(ad, component.getImageLoader())
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    throw AdLoadException(AdLoadException.ASSET_ERROR, "Asset download failed: ${e.message}", e)
                }
                val viewModel = component.createNativeAdViewModel(activity, prepared, launcher, diagnosticReporter)
                // Stored before the listener hears of it, so destroy() and the next load() can
                // release it whatever happens next.
                renderer = viewModel
                // Subscribed at once: the renderer's events are dropped while nothing collects them.
                launch(start = CoroutineStart.UNDISPATCHED) {
                    // This collector is a child of the load job. Cancelling that job on the next
                    // load() or on destroy() stops events from the old renderer.
                    viewModel.mediaEvents.collect { event ->
                        when (event) {
                            NativeAdEvent.Click -> listener?.onAdClicked()
                            NativeAdEvent.Impression -> listener?.onAdImpression()
                        }
                    }
                }
                listener?.onAdLoaded(viewModel)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Logger.error(TAG, e)
                // An AdLoadException keeps its code; anything else becomes INTERNAL_ERROR with its
                // message, or its toString() when the message is null.
                listener?.onAdLoadFailed(
                    if (e is AdLoadException) AdnAdError(e.code, e.message.orEmpty())
                    else AdnAdError(AdLoadException.INTERNAL_ERROR, e.message ?: e.toString())
                )
            }
        }
    }

    /**
     * Downloads every image asset (icon, main image) into the cache folder; a video is streamed
     * and cached by the player.
     */
    private suspend fun prepare(ad: NativeCreative, loader: ImageLoader): NativeCreative = withContext(Dispatchers.IO) {
        // Every native ad shares this folder in the app cache; mkdirs() does nothing when the
        // folder already exists.
        val dir = File(activity.cacheDir, "adn_native").apply { mkdirs() }
        val assets = ad.assets.map { asset ->
            if (asset !is MediaAsset.ImageAsset) return@map asset
            // The name joins the URL's hashCode in hex with its last path segment. A URL ending in
            // /img/a.png with hash 255 becomes ff_a.png. A URL with no path segment gives the
            // suffix "null".
            val file = File(dir, "${Integer.toHexString(asset.url.hashCode())}_${Uri.parse(asset.url).lastPathSegment}")
            // The whole image is held in memory and overwrites any file of the same name. A loader
            // failure ends prepare and is reported as ASSET_ERROR.
            file.writeBytes(loader.getBytes(asset.url))
            asset.copy(resource = AssetResource.FilePathSource(file.path))
        }
        // iconAsset and mediaAsset are found by their index in the original list, so they point at
        // the rewritten copies. An asset missing from that list gives index -1, which throws and
        // is reported as ASSET_ERROR.
        ad.copy(
            assets = assets,
            iconAsset = ad.iconAsset?.let { assets[ad.assets.indexOf(it)] as MediaAsset.ImageAsset },
            mediaAsset = ad.mediaAsset?.let { assets[ad.assets.indexOf(it)] as MediaAsset },
        )
    }

    override fun destroy() {
        // Cancels the load and the event forwarding. The launcher is kept, and the cancelled scope
        // stops any later load() before its body runs.
        scope.cancel()
        renderer?.destroy()
        renderer = null
        listener = null
    }

    private companion object {
        const val TAG = "BannerView"
    }
}
