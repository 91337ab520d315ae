package app.ads.sdk

import actions.FullscreenSceneActions
import app.scene.actions.PrimarySceneActions
import app.scene.actions.SecondarySceneActions
import android.app.Activity
import browser.BrowserHost
import container.RichAdContainer
import container.SimpleAdContainer
import creative.AdContent.AdPayload
import creative.AdData
import creative.Creative
import creative.FullscreenAd
import creative.toContentType
import di.AppComponentHolder
import diagnostics.Reporter
import imaging.AdContainerSizing
import imaging.AdImageLoader
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowserLauncher
import kotlinx.coroutines.flow.MutableStateFlow
import layout.AdSizing
import app.nativead.BaseNativeAd
import app.nativead.ImageNativeAd
import app.nativead.NativeAdViewModel
import app.nativead.VideoNativeAd
import session.ContentFlow
import session.ContentHost
import app.ad.session.FullscreenHtmlSceneViewModel
import app.ad.session.FullscreenSceneViewModelImpl
import app.ad.session.SceneViewModelWrapper
import app.ad.session.VideoSceneViewModel
import state.toFullscreenPlayerState
import tracking.ContentSpec
import usecase.AdEventTracker

/**
 * Builds the view models for fullscreen and native ads, wiring them to the app component's
 * trackers, players and a browser host bound to the given activity.
 */
internal class AdRendererFactory : BrowserFactory {

    override fun createPlacementView(
        activity: Activity,
        ad: FullscreenAd,
        diagnosticReporter: Reporter,
    ): FullscreenSceneViewModelImpl {
        val logger = AppComponentHolder.instance.get()
        // One tracker is created per fullscreen ad and passed to every creative's ContentFlow, so
        // all scenes of the ad report into the same event queue.
        val tracker = AdEventTracker(logger.getEventQueue())
        val currentEnv = logger.createMediaQueue(diagnosticReporter)
        // The result keeps the order of ad.creatives(); an ad with no creatives yields an empty
        // list.
        val adViews = buildAdViews(
            creatives = ad.creatives(),
            tracker = tracker,
            diagnosticReporter = diagnosticReporter,
        )
        return FullscreenSceneViewModelImpl(
            ad = ad,
            adViews = adViews,
            browserHost = BrowserHost(activity),
            diagnosticReporter = diagnosticReporter,
            ambientEnvironment = currentEnv,
        )
    }

    /**
     * The view model is built even when createBannerContainer returns null for a missing or
     * unrecognised payload.
     */
    override fun createBrowser(
        activity: Activity,
        ad: AdData,
        launcher: AdnInAppBrowserLauncher?,
        diagnosticReporter: Reporter,
    ) : NativeAdViewModel {
        val logger = AppComponentHolder.instance.get()
        val tracker = logger.createSdk(diagnosticReporter)

        val bannerView = createBannerContainer(ad.payload(), ad.tracking(), diagnosticReporter)

        return NativeAdViewModel(
            activity = activity,
            ad = ad,
            nativeBanner = bannerView,
            tracker = tracker,
            browserHost = BrowserHost(activity),
            launcher = launcher,
            diagnosticReporter = diagnosticReporter,
        )
    }

    private fun buildAdViews(
        creatives: List<Creative>,
        tracker: AdEventTracker,
        diagnosticReporter: Reporter,
    ): List<ContentHost<*, *>> {
        val logger = AppComponentHolder.instance.get()
        // One ContentHost per creative, in input order.
        return creatives.map { creative ->
            val spec = ContentSpec(
                id = creative.id,
                type = creative.toContentType(),
                timeoutMs = creative.config.settings().timeoutMs(),
            )

            // Used as an expression without else, so this when must stay exhaustive: a new
            // Creative subtype will not compile until it gets a branch here.
            when (creative) {
                is Creative.Video -> {
                    // The same MutableStateFlow goes to the actions object and to the view model,
                    // so actions update the state the view model exposes; separate flows would
                    // split them.
                    val videoState = MutableStateFlow(creative.toFullscreenPlayerState())
                    val videoCallback = FullscreenSceneActions(videoState)
                    val videoPlacement = logger.createPlacement(
                        assetUri = creative.assetUri(),
                        tracking = creative.tracking(),
                        diagnosticReporter = diagnosticReporter,
                    )
                    val flow = ContentFlow(creative, tracker, diagnosticReporter, videoCallback, spec)

                    VideoSceneViewModel(
                        creative = creative,
                        factory = logger.getPlayerFactory(),
                        playerPlacement = videoPlacement,
                        ambientEnvironment = flow,
                        state = videoState,
                    )
                }

                is Creative.Banner -> {
                    // Same sharing rule as the video branch.
                    val bannerState = MutableStateFlow(creative.toFullscreenPlayerState())
                    val bannerCallback = PrimarySceneActions(bannerState)
                    val flow = ContentFlow(creative, tracker, diagnosticReporter, bannerCallback, spec)

                    FullscreenHtmlSceneViewModel(
                        creative = creative,
                        tracker = tracker,
                        ambientEnvironment = flow,
                        state = bannerState,
                    )
                }

                is Creative.Native -> {
                    val nativeState = MutableStateFlow(creative.toFullscreenPlayerState())
                    val nativeCallback = SecondarySceneActions(nativeState)
                    val flow = ContentFlow(creative, tracker, diagnosticReporter, nativeCallback, spec)

                    SceneViewModelWrapper(
                        ambientEnvironment = flow,
                        state = nativeState,
                    )
                }
            }
        }
    }

    /**
     * Rich payloads get a video ad with its own player placement, Simple payloads an image ad;
     * null or any other payload gives no banner.
     */
    private fun createBannerContainer(
        content: AdPayload?,
        tracking: List<*>,
        diagnosticReporter: Reporter,
    ): BaseNativeAd? {
        val logger = AppComponentHolder.instance.get()
        return when (content) {
            is AdPayload.Rich -> VideoNativeAd(
                content = content,
                playerFactory = logger.getPlayerFactory(),
                placement = logger.createPlacement(content.assetUri(), content.tracking(), diagnosticReporter),
                factory = RichAdContainer(
                    state = AdContainerSizing(logger.getImageLoader(), AdSizing(false, 0.0f)),
                    tracking = tracking,
                    diagnosticReporter = diagnosticReporter,
                ),
                diagnosticReporter = diagnosticReporter,
            )

            is AdPayload.Simple -> ImageNativeAd(
                content = content,
                factory = SimpleAdContainer(
                    imageLoader = AdImageLoader(logger.getImageLoader()),
                    tracking = tracking,
                    diagnosticReporter = diagnosticReporter,
                ),
                diagnosticReporter = diagnosticReporter,
            )

            else -> null
        }
    }
}
