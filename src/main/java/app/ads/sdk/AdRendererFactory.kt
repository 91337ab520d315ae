/*
 * Turns parsed ad responses into the view models that render them. A fullscreen ad becomes a scene
 * controller over one scene per creative, and a native creative becomes a native ad view model
 * around an optional media container. Both paths take collaborators from the service locator's
 * component and pass the caller's diagnostic reporter down to the trackers, measurement
 * controllers and scenes they create. Each fullscreen scene pairs a MutableStateFlow of player
 * state with an actions object and a delegate, so the actions and the UI share one state.
 */
package app.ads.sdk

import app.scene.actions.FullscreenSceneActions
import app.scene.actions.PrimarySceneActions
import app.scene.actions.SecondarySceneActions
import android.app.Activity
import ad.creative.config.AdAsset.MediaAsset
import ad.creative.config.NativeCreative
import ad.creative.config.AdCreative
import ad.creative.config.AdResponse
import ad.creative.config.AdSettings
import ad.creative.config.sceneTypeOf
import app.ad.session.AdScene
import app.ad.session.AdSceneController
import app.player.CloseMetricsCollector
import app.ads.locator.ServiceLocator
import diagnostics.DiagnosticReporter
import imaging.AdContainerSizing
import imaging.AdImageLoader
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowserLauncher
import kotlinx.coroutines.flow.MutableStateFlow
import layout.AdSizing
import measurement.VideoMeasurementController
import navigation.LinkNavigator
import tracking.MeasurementController
import app.nativead.BaseNativeAd
import app.nativead.ImageNativeAd
import app.nativead.NativeAdViewModel
import app.nativead.VideoNativeAd
import app.ad.session.FullscreenHtmlSceneViewModel
import app.ad.session.FullscreenSceneViewModelImpl
import app.ad.session.SceneViewModelWrapper
import app.ad.session.VideoSceneViewModel
import state.toFullscreenPlayerState
import usecase.PrepareAssetsUseCase

internal class AdRendererFactory : BrowserFactory {

    override fun createSceneController(
        activity: Activity,
        ad: AdResponse,
        diagnosticReporter: DiagnosticReporter,
    ): AdSceneController {
        val component = ServiceLocator.getComponent()
        // One PrepareAssetsUseCase is created per fullscreen ad and passed to every creative's
        // scene, so all scenes of the ad report into the same event queue.
        val prepareAssetsUseCase = PrepareAssetsUseCase(component.getEventQueue())
        // A single ad-level tracker is created for the whole fullscreen ad and reports through the
        // same reporter as the scenes.
        val adTracker = component.createAdTracker(diagnosticReporter)
        // Each creative is first combined with the response's app store data through
        // withPromotedApp, so every scene carries the promoted app rather than the bare creative.
        val adViews = buildAdViews(
            creatives = ad.creatives.map { it.withPromotedApp(ad.appStoreData) },
            settings = ad.settings,
            prepareAssetsUseCase = prepareAssetsUseCase,
            diagnosticReporter = diagnosticReporter,
        )
        // The controller receives the unmodified response alongside scenes built from the modified
        // creatives, plus a link navigator bound to this activity.
        return AdSceneController(
            ad = ad,
            sceneViewModels = adViews,
            linkNavigator = LinkNavigator(activity),
            diagnosticReporter = diagnosticReporter,
            adTracker = adTracker,
        )
    }

    override fun createNativeAdViewModel(
        activity: Activity,
        ad: NativeCreative,
        launcher: AdnInAppBrowserLauncher?,
        diagnosticReporter: DiagnosticReporter,
    ) : NativeAdViewModel {
        val component = ServiceLocator.getComponent()
        // Native ads use createNativeAdTracker, a different tracker type from the createAdTracker
        // used for fullscreen ads.
        val adTracker = component.createNativeAdTracker(diagnosticReporter)

        // A null result, from a missing or unsupported media asset, still yields a view model,
        // just with a null baseAd.
        val nativeAd = createBannerContainer(ad.mediaAsset, ad.tracking, diagnosticReporter)

        return NativeAdViewModel(
            activity = activity,
            ad = ad,
            baseAd = nativeAd,
            adTracker = adTracker,
            externalLinkNavigator = LinkNavigator(activity),
            browserLauncher = launcher,
            diagnosticReporter = diagnosticReporter,
        )
    }

    /**
     * Builds the scenes of one fullscreen ad; every scene shares the passed PrepareAssetsUseCase
     * and diagnostic reporter.
     */
    private fun buildAdViews(
        creatives: List<AdCreative>,
        settings: AdSettings,
        prepareAssetsUseCase: PrepareAssetsUseCase,
        diagnosticReporter: DiagnosticReporter,
    ): List<AdScene> {
        val component = ServiceLocator.getComponent()
        // One scene per creative, in input order.
        return creatives.map { creative ->
            val closeMetrics = CloseMetricsCollector(
                id = creative.id,
                type = sceneTypeOf(creative),
                timeoutMs = settings.timeoutMs,
            )

            // Each scene gets its own CloseMetricsCollector keyed by creative id and scene type,
            // all using the ad-wide settings.timeoutMs. This when is the lambda's result and has
            // no else branch, so it must cover every AdCreative subtype; a new subtype needs its
            // own branch here.
            when (creative) {
                is AdCreative.VideoCreative -> {
                    // The flow starts from the creative's own player state and is handed to both
                    // the actions object and the scene as sceneUiState, so changes made through
                    // the actions reach what the UI collects.
                    val videoState = MutableStateFlow(creative.toFullscreenPlayerState())
                    val videoActions = FullscreenSceneActions(videoState)
                    // The video tracker is bound to this creative's source and tracking data, not
                    // to the ad-level tracker.
                    val videoTracker = component.createVideoTracker(
                        creative.source,
                        creative.tracking,
                        diagnosticReporter,
                    )
                    // Video scenes use FullscreenSceneActions; the other kinds use different
                    // action types over the same delegate shape.
                    val delegate = FullscreenSceneViewModelImpl(creative, prepareAssetsUseCase, diagnosticReporter, videoActions, closeMetrics)

                    // Only the video scene receives the streaming player factory.
                    VideoSceneViewModel(
                        videoScene = creative,
                        streamingVideoPlayerFactory = component.getStreamingPlayerFactory(),
                        videoTracker = videoTracker,
                        delegate = delegate,
                        sceneUiState = videoState,
                    )
                }

                is AdCreative.HtmlCreative -> {
                    val htmlState = MutableStateFlow(creative.toFullscreenPlayerState())
                    // HTML scenes use PrimarySceneActions.
                    val htmlActions = PrimarySceneActions(htmlState)
                    val delegate = FullscreenSceneViewModelImpl(creative, prepareAssetsUseCase, diagnosticReporter, htmlActions, closeMetrics)

                    // The HTML scene gets prepareAssetsUseCase directly as well as through its
                    // delegate.
                    FullscreenHtmlSceneViewModel(
                        htmlScene = creative,
                        prepareAssetsUseCase = prepareAssetsUseCase,
                        delegate = delegate,
                        sceneUiState = htmlState,
                    )
                }

                is AdCreative.ImageCreative -> {
                    val imageState = MutableStateFlow(creative.toFullscreenPlayerState())
                    // Image scenes use SecondarySceneActions.
                    val imageActions = SecondarySceneActions(imageState)
                    val delegate = FullscreenSceneViewModelImpl(creative, prepareAssetsUseCase, diagnosticReporter, imageActions, closeMetrics)

                    // Image scenes have no dedicated view model; the generic wrapper exposes the
                    // delegate and state.
                    SceneViewModelWrapper(
                        delegate = delegate,
                        sceneUiState = imageState,
                    )
                }
            }
        }
    }

    /**
     * Video assets get a video ad with its own player placement, image assets an image ad;
     * null or any other payload gives no banner.
     */
    private fun createBannerContainer(
        content: MediaAsset?,
        tracking: List<*>,
        diagnosticReporter: DiagnosticReporter,
    ): BaseNativeAd? {
        val component = ServiceLocator.getComponent()
        // The video tracker uses the asset's own url and tracking, while measurement uses the
        // creative-level tracking list. Both branches build their loaders over the component's
        // shared image loader.
        return when (content) {
            is MediaAsset.VideoAsset -> VideoNativeAd(
                asset = content,
                playerFactory = component.getStreamingPlayerFactory(),
                videoTracker = component.createVideoTracker(content.url, content.tracking, diagnosticReporter),
                videoMeasurementController = VideoMeasurementController(
                    sizing = AdContainerSizing(component.getImageLoader(), AdSizing(false, 0.0f)),
                    tracking = tracking,
                    diagnosticReporter = diagnosticReporter,
                ),
                diagnosticReporter = diagnosticReporter,
            )

            is MediaAsset.ImageAsset -> ImageNativeAd(
                asset = content,
                adMeasurementController = MeasurementController(
                    imageLoader = AdImageLoader(component.getImageLoader()),
                    tracking = tracking,
                    diagnosticReporter = diagnosticReporter,
                ),
                diagnosticReporter = diagnosticReporter,
            )

            else -> null
        }
    }
}
