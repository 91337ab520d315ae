/*
 * Carries one creative through its life as a fullscreen scene. `show` sends the promoted app's URL
 * and prepares the asset; the outcome is recorded in `assetState` as `Ready` or `Failed` and
 * pushed to `SceneActions`. Player callbacks such as show, pause, resume, stop, visibility, clicks
 * and dismiss are recorded in the close-metrics collector, and show and click events go to
 * `DiagnosticReporter`. The listener receives click, render, failure and finish callbacks until it
 * is cleared by `onDismissed` or `destroy`. `onShow` should come before clicks, because it sets
 * the timestamp sent with each click.
 */
package app.ad.session

import diagnostics.DiagnosticReporter
import errors.AdError
import errors.AdErrorType
import state.AssetState
import ui.CloseButtonType
import usecase.PrepareAssetsUseCase
import android.app.Activity
import ad.creative.config.AdCreative
import ad.creative.config.SceneAsset
import ad.creative.config.SceneMetrics
import ad.creative.config.sceneTypeOf
import app.player.CloseMetricsCollector
import app.scene.actions.SceneActions
import app.click.ClickPosition
import io.adn.sdk.publisher.AdnClickElement
import interaction.createClickData
import sdk.telemetry.DiagnosticEvent
import logging.Logger

internal class FullscreenSceneViewModelImpl(
    override val scene: AdCreative,
    private val prepareAssetsUseCase: PrepareAssetsUseCase,
    private val diagnosticReporter: DiagnosticReporter,
    private val stateUpdater: SceneActions,
    private val sceneCloseMetricsCollector: CloseMetricsCollector,
) : AdScene {

    /**
     * Null until `setListener` is called and again after `onDismissed` or `destroy`; every call
     * goes through `?.`, so callbacks made while it is null are dropped.
     */
    private var listener: SceneListener? = null

    /**
     * Stays null if a click arrives before `onShow`, and the click data then carries null.
     */
    private var shownAtMillis: Long? = null

    /**
     * Last write wins: an `onError` after the asset became `Ready` turns the state into `Failed`,
     * and `onDismissed` reports whatever the state is at that moment.
     */
    private var assetState: AssetState = AssetState.Idle
    private var sceneClosed = false

    /**
     * The same event instance collects every buffering position and is passed both to
     * `reportStart` and to the final success or failure report.
     */
    private val sceneTracker = DiagnosticEvent.SceneShowEvent(scene)
    private val clickTracker = DiagnosticEvent.AdClickEvent(scene)

    private fun handleAsset(asset: SceneAsset) {
        onAssetLoaded(asset)
    }

    private fun trackClick(element: AdnClickElement, isClickthrough: Boolean) {
        // One `clickTracker` instance accumulates all clicks and is reported again after each of
        // them.
        clickTracker.recordClick(element, isClickthrough)
        diagnosticReporter.reportEvent(clickTracker)
    }

    private fun markClosed() {
        // Latch: repeated clicks or `close` calls notify `SceneActions` only the first time.
        if (sceneClosed) return

        sceneClosed = true
        stateUpdater.notifyClosed()
    }

    private fun notifyAssetUrl() {
        // Nothing is sent when the scene has no promotedApp or the URL cannot be resolved.
        scene.promotedApp?.let { promotedApp ->
            prepareAssetsUseCase.resolveUrl(promotedApp)?.let { url ->
                stateUpdater.notifyAssetUrl(url)
            }
        }
    }

    /**
     * Tracking is the inverse of a redirect request; for example, `requestRedirect` = true yields
     * `trackingEnabled` = false.
     */
    private fun notifyInteraction(element: AdnClickElement, position: ClickPosition?, requestRedirect: Boolean) {
        val clickData = createClickData(
            sceneIndex = scene.id,
            sceneType = sceneTypeOf(scene),
            element = element,
            position = position,
            trackingEnabled = !requestRedirect,
            shownAtMillis = shownAtMillis,
        )
        listener?.onSceneClick(scene, clickData)
    }

    /**
     * The listener sees the click before the scene is marked closed; `requestRedirect` is reused
     * as the clickthrough flag for diagnostics.
     */
    override fun onClick(element: AdnClickElement, position: ClickPosition?, requestRedirect: Boolean) {
        sceneCloseMetricsCollector.recordClick(element)
        notifyInteraction(element, position, requestRedirect)
        markClosed()
        trackClick(element, requestRedirect)
    }

    override fun pause() = sceneCloseMetricsCollector.recordPause()

    override fun setProgress(progress: Double) = sceneTracker.addBufferingPosition(progress)

    override fun isClosed(): Boolean = sceneClosed

    override fun sceneMetrics(): SceneMetrics = sceneCloseMetricsCollector.getMetrics()

    override fun setListener(listener: SceneListener) {
        this.listener = listener
    }

    override fun onPrivacyClick() {
        listener?.openPrivacyPolicy()
    }

    /**
     * Leaves `assetState` and `sceneClosed` as they are; it only drops the listener and releases
     * the assets prepared for this scene.
     */
    override fun destroy() {
        listener = null
        prepareAssetsUseCase.release(scene)
    }

    override fun setVisibility(type: Visibility) = sceneCloseMetricsCollector.recordVisibility(type)

    override fun close() {
        markClosed()
    }

    /**
     * The URL is sent before preparation starts, so it goes out even when preparation then fails.
     */
    override suspend fun show(activity: Activity) {
        notifyAssetUrl()
        loadAssets(activity)
    }

    suspend fun loadAssets(activity: Activity) {
        prepareAssetsUseCase.prepare(activity, scene).fold(
            onSuccess = ::handleAsset,
            onFailure = {
                Logger.error(TAG, it)
                showError(AdError(AdErrorType.AssetDownloadError))
            },
        )
    }

    /**
     * Download, preload, rendering and external errors all end here; `SceneActions` is told before
     * the listener.
     */
    override fun showError(error: AdError) {
        assetState = AssetState.Failed(error)
        stateUpdater.notifyFailed()

        listener?.onSceneFailed(scene, error)
    }

    /**
     * Example: with `completed` = true and state `Ready`, the tracker is marked auto-closed and
     * reported as a success; in the `Idle` state nothing is reported to diagnostics.
     */
    override fun onDismissed(completed: Boolean) {
        sceneCloseMetricsCollector.recordDismiss(completed)

        sceneTracker.setAutoClosed(completed)
        when (val state = assetState) {
            is AssetState.Failed -> diagnosticReporter.reportFailure(sceneTracker, state.error)
            AssetState.Ready -> diagnosticReporter.reportSuccess(sceneTracker)
            else -> {} // Other states are not tracked
        }

        // A go-to-store close is reported as a click on the close element
        if (scene.template.closeConfig.type == CloseButtonType.GoToStore) {
            // This marks the scene closed and sends onSceneClick before onSceneFinished below, while the
            // listener is still set.
            onClick(AdnClickElement.Close)
        }

        // Sent whatever the asset state, including after a failure.
        listener?.onSceneFinished(scene)

        // After the close interaction has been forwarded, make sure no further
        // callbacks are delivered through the previous listener.
        listener = null
    }

    override fun resume() {
        sceneCloseMetricsCollector.recordResume()
    }

    override fun stop() = sceneCloseMetricsCollector.recordStop()

    /**
     * The renderer's message is kept inside an `AssetRenderingError`.
     */
    override fun onError(error: String) {
        showError(AdError(AdErrorType.AssetRenderingError, error))
    }

    override fun onShow() {
        shownAtMillis = System.currentTimeMillis()
        sceneCloseMetricsCollector.recordShow()
        diagnosticReporter.reportStart(sceneTracker)
    }

    override fun onRendered() {
        listener?.onSceneRendered(scene)
    }

    override fun getAssetState() = assetState

    /**
     * Wrapping scenes also call this through their delegate after loading an asset themselves.
     */
    override fun onAssetLoaded(asset: SceneAsset) {
        assetState = AssetState.Ready
        stateUpdater.notifyAssetReady(asset)
    }

    private companion object {
        const val TAG = "FullscreenSceneViewModelImpl"
    }
}
