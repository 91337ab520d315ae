package app.ad.session

import ad.creative.config.AdResponse
import app.ad.session.AdAction
import app.ad.session.ClickData
import ad.creative.config.CloseReason
import ad.creative.config.ClickThroughConfig
import ad.creative.config.AdCreative
import ui.CloseButtonType
import state.AssetState
import navigation.LinkNavigator
import diagnostics.DiagnosticReporter
import tracking.AdTracker
import errors.AdError
import errors.AdErrorType
import sdk.telemetry.DiagnosticEvent
import mapping.resolveOrientation
import mapping.toMap
import promo.ui.BlurMode
import promo.ui.FullscreenAdUiState
import promo.ui.toOverlayMode
import privacy.PrivacyLinkHandler
import android.app.Activity
import io.adn.sdk.internal.ui.fullscreen.FullscreenAdActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Orchestrates scene rendering, blur transitions, lifecycle callbacks, metrics and diagnostics.
 */
internal class AdSceneController(
    private val ad: AdResponse,
    sceneViewModels: List<AdScene>,
    private val linkNavigator: LinkNavigator,
    private val diagnosticReporter: DiagnosticReporter,
    private val adTracker: AdTracker,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Default),
) : SceneListener,
    PrivacyLinkHandler {
    /** Scene view models in display order. */
    val scenes: List<AdScene> = sceneViewModels
    private val adState = DiagnosticEvent.AdShowEvent(ad)
    private val sceneErrors = hashMapOf<Int, AdError>()
    private var finished = false

    /**
     * With no replay or buffer, emit suspends until current subscribers take the action. An action
     * emitted while nobody collects is lost.
     */
    private val _events = MutableSharedFlow<AdAction>()

    /** External action stream. */
    val events: SharedFlow<AdAction> = _events

    private val mutableState = MutableStateFlow(FullscreenAdUiState())

    /**
     * Контракт наблюдения render-state для scene host.
     */
    val state: StateFlow<FullscreenAdUiState> = mutableState.asStateFlow()

    /**
     * Binds listeners, starts every scene and shows the first one.
     */
    fun start(activity: Activity) {
        scenes.forEach { scene ->
            scene.setListener(listener = this)
            // Each scene is prepared in its own coroutine.
            scope.launch { scene.show(activity) }
        }
        // This runs right after the shows are launched, without waiting for them. With no scenes,
        // nothing is shown.
        scenes.firstOrNull()?.onShow()
    }

    override fun onSceneFinished(scene: AdCreative) {
        reportSceneMetrics(scene)

        // The last scene has no successor, so finishing it ends the ad with CloseReason.User.
        val nextScene = scenes.getOrNull(scene.id + 1)

        when {
            nextScene == null -> finishAd(CloseReason.User)
            scene.template.closeConfig.type == CloseButtonType.GoToStore -> {
                // The next scene is dispatched 100 ms later in a new coroutine, so this call
                // returns before that happens.
                scope.launch {
                    // Short pause before the next scene is dispatched.
                    delay(timeMillis = 100)
                    dispatchScene(nextScene)
                }
            }

            else -> dispatchScene(nextScene)
        }
    }

    override fun onSceneFailed(scene: AdCreative, exception: AdError) {
        // Errors are keyed by scene index, so repeated failures of one scene count once in
        // finishAd.
        sceneErrors[scene.id] = exception
    }

    override fun onSceneRendered(scene: AdCreative) {
        // Only the first render fires the impression trackers and emits Close.
        if (adTracker.trackImpression(ad.impressionTrackers)) {
            // This only emits Close. Finishing happens through onSceneFinished or onSystemClose.
            emitAction(AdAction.Close)
        }
    }

    override fun onSceneClick(scene: AdCreative, clickData: ClickData) {
        handleClick(scene.clickThrough, clickData)
        // Only scenes with a higher index are reset. The clicked scene and earlier ones keep their
        // state.
        closeScenesAfter(scene.id)
    }

    override fun openPrivacyPolicy() {
        linkNavigator.open(PRIVACY_POLICY_URL)
    }

    /**
     * Запускает fullscreen activity с ориентацией из конфигурации объявления.
     */
    fun show(activity: Activity) {
        // The diagnostics session starts and adState is reported as started before the activity is launched.
        diagnosticReporter.startSession()
        diagnosticReporter.reportStart(adState)
        scope.launch {
            FullscreenAdActivity.launch(
                activity = activity,
                orientation = resolveOrientation(activity, ad.orientation()),
                controller = this@AdSceneController,
            )
        }
    }

    fun onSystemClose() = finishAd(CloseReason.System)

    /**
     * Публикует действие в [events].
     */
    private fun emitAction(action: AdAction): Job = scope.launch { _events.emit(action) }

    /**
     * Показывает сцену: с blur-режимом — как верхний слой, иначе — как активную.
     */
    private fun showScene(scene: AdScene) {
        scene.onShow()

        val scenePresentation = scene.scene
        val overlayMode = scenePresentation.template.endCardDisplayMode.toOverlayMode()

        mutableState.update { state ->
            if (overlayMode != BlurMode.None) {
                state.copy(
                    overlaySceneIndex = scenePresentation.id,
                    overlayMode = overlayMode,
                )
            } else {
                state.copy(activeSceneIndex = scenePresentation.id)
            }
        }
    }

    private fun handleClick(link: ClickThroughConfig, clickData: ClickData) {
        reportClick(link, clickData)
        openLink(link)
        emitContinue()
    }

    /**
     * Завершает сцену, сообщает её действие и переходит дальше.
     */
    private fun completeScene(scene: AdScene, assetState: AssetState) {
        scene.pause()
        // Report scene action
        diagnosticReporter.reportEvent(DiagnosticEvent.SceneSkippedEvent(scene.scene).apply { applyState(assetState) })

        // This re-enters onSceneFinished, so consecutive scenes whose asset is not Ready are
        // completed one after another until one is shown or the ad finishes.
        onSceneFinished(scene.scene)
    }

    /**
     * Завершает показ один раз: отправляет итоговую диагностику и событие Finish.
     */
    private fun finishAd(reason: CloseReason) {
        // The flag makes finishing happen once, so a later onSystemClose after the last scene has
        // finished is ignored.
        if (finished) return

        finished = true
        adState.setCloseSource(closeOrigin = reason)

        // Success is reported while at least one scene has not failed. With 3 configs, 2 failed
        // scenes still report success, and 3 failed scenes report failure.
        if (sceneErrors.size < ad.creatives.size) {
            diagnosticReporter.reportSuccess(adState)
        } else {
            // All scenes failed
            diagnosticReporter.reportFailure(adState, AdError(AdErrorType.AdRenderingError))
        }
        emitAction(AdAction.Finish(reason))
    }

    private fun emitContinue() {
        emitAction(AdAction.Continue)
    }

    /**
     * Показывает сцену или сразу завершает её в зависимости от её действия.
     */
    private fun dispatchScene(scene: AdScene) {
        val assetState = scene.getAssetState()

        when (assetState) {
            AssetState.Ready -> showScene(scene)
            else -> completeScene(scene, assetState)
        }
    }

    private fun reportClick(link: ClickThroughConfig, clickData: ClickData) {
        adTracker.trackClick(link, clickData)
    }

    private fun reportSceneMetrics(scene: AdCreative) {
        val sceneViewModel = scenes.getOrNull(scene.id)
        // No metrics are sent for an index outside scenes or for a scene that has no metrics.
        val metrics = sceneViewModel?.sceneMetrics() ?: return

        if (ad.sceneCloseTrackers.isNotEmpty()) {
            val metricsMap = metrics.toMap()
            adTracker.trackSceneMetrics(
                trackingUrls = ad.sceneCloseTrackers,
                metrics = metricsMap,
            )
        }
    }

    /**
     * Открывает ссылку через navigator, если у неё есть URL.
     */
    private fun openLink(link: ClickThroughConfig) {
        link.url?.let { linkNavigator.open(it) }
    }

    /**
     * Сбрасывает сцены, идущие после текущей.
     */
    private fun closeScenesAfter(currentIndex: Int) {
        scenes.forEachIndexed { index, sceneViewModel ->
            if (index > currentIndex) {
                sceneViewModel.close()
            }
        }
    }

    /**
     * Releases resources owned by scene view models.
     */
    override fun destroy() {
        scenes.forEach { it.destroy() }
    }

    private companion object {
        private const val PRIVACY_POLICY_URL = "https://www.ads-vendor.example/privacy"
    }
}
