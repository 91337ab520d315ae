/*
 * Drives one fullscreen ad scene. loadScene first loads any promoted-app asset, then suspends for
 * the scene asset. It records the outcome as a rendering state, which subclasses pick up through
 * the open update hooks. Clicks, display, errors, privacy clicks and close are passed to one
 * optional listener, which onClose and destroy drop. onShow stamps the show time and starts the
 * show diagnostic, each click reports a click diagnostic, and onClose reports the show as success
 * or failure from the last rendering state.
 */
package io.adn.sdk.internal.ui.fullscreen.viewmodel

import android.app.Activity
import io.adn.sdk.internal.common.logger.Logger
import io.adn.sdk.internal.common.model.Destroyable
import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.model.ad.FullscreenAdScene
import io.adn.sdk.internal.domain.model.ad.SceneAsset
import io.adn.sdk.internal.domain.model.ad.creativeAnalyticsType
import io.adn.sdk.internal.domain.model.analytics.DiagnosticEventBuilder
import io.adn.sdk.internal.domain.model.ui.RenderingState
import io.adn.sdk.internal.domain.usecase.PrepareFullscreenSceneAssetsUseCase
import io.adn.sdk.internal.ui.common.model.ClickPosition
import io.adn.sdk.internal.ui.fullscreen.mapper.mapToClickData
import io.adn.sdk.publisher.AdnClickElement
import java.io.File

internal open class FullscreenSceneViewModel(
    val scene: FullscreenAdScene,
    protected val prepareAssetsUseCase: PrepareFullscreenSceneAssetsUseCase,
    private val diagnosticReporter: DiagnosticReporter
) : Destroyable {

    /**
     * Set by the first click, whether direct or from a peer scene, and never reset.
     */
    protected var adAlreadyClicked = false

    private var sceneListener: FullscreenSceneListener? = null

    /**
     * Null until onShow runs, so clicks before that carry a null showTime.
     */
    private var showTime: Long? = null

    /**
     * Changes only in onError and onLoadSceneSuccess; while it is still Progress, onClose reports
     * no show result.
     */
    private var renderingState: RenderingState = RenderingState.Progress

    protected val diagnosticSceneShow = DiagnosticEventBuilder.FullscreenSceneShow(scene)

    private val diagnosticAdClick = DiagnosticEventBuilder.FullscreenAdClick(scene)

    // Only the first click updates the click state.
    private fun checkAndUpdateClickState() {
        if (adAlreadyClicked) return
        adAlreadyClicked = true
        updateClickState()
    }

    private fun loadPromotedAppAssets() {
        scene.promotedApp?.let {
            // A null result skips the hook, so updatePromotedAppState only receives a loaded file.
            prepareAssetsUseCase.loadPromotedAppAsset(it)?.let(::updatePromotedAppState)
        }
    }

    private suspend fun loadSceneAssets(activity: Activity) {
        prepareAssetsUseCase.loadSceneAsset(activity, scene)
            .onSuccess(::onLoadSceneSuccess)
            .onFailure { exception ->
                Logger.e("FullscreenSceneViewModel", exception)
                // The cause is only logged; listeners get a generic asset download error.
                onError(AdException(AdError.AssetDownloadError))
            }
    }

    open suspend fun loadScene(activity: Activity) {
        loadPromotedAppAssets()
        loadSceneAssets(activity)
    }

    /**
     * No-op hooks that subclasses override to turn click, asset, error and promoted-app events
     * into UI state.
     */
    open fun updateClickState() {}

    open fun updateAssetState(asset: SceneAsset) {}

    open fun updateErrorState() {}

    open fun updatePromotedAppState(file: File) {}

    fun onClicked(
        element: AdnClickElement,
        clickPosition: ClickPosition? = null,
        isUserInitiated: Boolean = true
    ) {
        // ignore is true for clicks not started by the user.
        val data = mapToClickData(
            sceneId = scene.id,
            type = scene.creativeAnalyticsType(),
            element = element,
            clickPosition = clickPosition,
            ignore = !isUserInitiated,
            showTime = showTime
        )

        // The listener and diagnostics see every click, but updateClickState runs only for the
        // first one.
        sceneListener?.onSceneClicked(scene, data)
        checkAndUpdateClickState()

        diagnosticAdClick.updateElementIdProperty(element)
        diagnosticReporter.reportEvent(diagnosticAdClick)
    }

    fun onClose(autoClose: Boolean = false) {
        diagnosticSceneShow.updateAutoCloseProperty(autoClose)
        // The value is copied into a local val so it can be smart cast to Failure and its
        // exception read.
        when (val state = renderingState) {
            is RenderingState.Failure -> diagnosticReporter.reportFailure(diagnosticSceneShow, state.exception)
            RenderingState.Success -> diagnosticReporter.reportSuccess(diagnosticSceneShow)
            else -> {}
        }
        sceneListener?.onSceneClose(scene)
        // After close, later scene events reach no listener.
        sceneListener = null
    }

    fun onDisplayed() {
        sceneListener?.onSceneDisplayed(scene)
    }

    fun onError(error: AdException) {
        // Failure is set before the hook so that updateErrorState sees it through
        // renderingState().
        renderingState = RenderingState.Failure(error)
        updateErrorState()
        sceneListener?.onSceneError(scene, error)
    }

    fun onError(error: String) {
        // String errors count as rendering errors, unlike the download error used in
        // loadSceneAssets.
        onError(AdException(AdError.AssetRenderingError, error))
    }

    protected fun onLoadSceneSuccess(asset: SceneAsset) {
        renderingState = RenderingState.Success
        updateAssetState(asset)
    }

    /**
     * A peer scene's click only marks this scene as clicked; no listener call or diagnostic
     * follows.
     */
    fun onPeerSceneClicked() {
        checkAndUpdateClickState()
    }

    fun onPrivacyPolicyClicked() {
        sceneListener?.onPrivacyPolicyClicked()
    }

    override fun destroy() {
        sceneListener = null
        prepareAssetsUseCase.clearSceneAssets(scene)
    }

    fun onShow() {
        // Wall-clock milliseconds, later passed into each click's data.
        showTime = System.currentTimeMillis()
        diagnosticReporter.reportStart(diagnosticSceneShow)
    }

    fun renderingState() = renderingState

    fun setListener(listener: FullscreenSceneListener) {
        sceneListener = listener
    }
}
