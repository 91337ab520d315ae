/*
 * Shows a fullscreen HTML-template scene. `show` turns on a loading card when the template enables
 * it and prepares the scene's asset. An image asset is then loaded into that asset's own
 * controller, from a local file or a remote URL, after which the asset is reported loaded to the
 * wrapped scene and the controller is marked ready. Every other `AdScene` call is forwarded to
 * `delegate`, including `showError`, except `destroy`, which also releases the controller kept
 * from the last load. The loading-card flag lives in the shared `Html` state, which is exposed
 * read-only as `uiState`.
 */
package app.ad.session

import usecase.PrepareAssetsUseCase
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import errors.AdError
import errors.AdErrorType
import android.app.Activity
import ad.creative.config.AdCreative.HtmlCreative
import ad.creative.config.SceneAsset.ImageAsset
import ad.controller.AdController
import promo.ui.Html
import logging.Logger

internal class FullscreenHtmlSceneViewModel(
    private val htmlScene: HtmlCreative,
    private val prepareAssetsUseCase: PrepareAssetsUseCase,
    private val delegate: AdScene,
    private val sceneUiState: MutableStateFlow<Html>,
) : AdScene by delegate {

    private var adController: AdController? = null
    val uiState = sceneUiState.asStateFlow()

    /**
     * Does nothing when the template disables the loading card, so the flag in `uiState` is left
     * as it was.
     */
    private suspend fun setLoadingCardShown(showLoadingCard: Boolean) {
        if (!htmlScene.template.loadingCardEnabled) return

        // Once the asset has been handled, wait before updating the state
        if (!showLoadingCard) {
            // The delay suspends the calling coroutine, so `loadAndDisplayAsset`, and with it
            // `show`, returns only after the card has been hidden.
            delay(600)
        }

        sceneUiState.update { it.copy(showLoadingCard = showLoadingCard) }
    }

    override suspend fun show(activity: Activity) {
        setLoadingCardShown(true)

        // On failure, or when the prepared asset is not an `ImageAsset`, nothing is loaded and the
        // loading card is not hidden here.
        prepareAssetsUseCase.prepare(activity, htmlScene).fold(
            onSuccess = { asset ->
                if (asset is ImageAsset) loadAndDisplayAsset(activity, asset)
            },
            onFailure = {
                Logger.error(TAG, it)
                showError(AdError(AdErrorType.AssetDownloadError))
            },
        )
    }

    private suspend fun loadAndDisplayAsset(activity: Activity, asset: ImageAsset) {
        val controller = asset.controller
        // Kept so that `destroy` can release it; each load replaces the previous controller.
        adController = controller

        // An empty asset skips loading and counts as success, so it is still reported loaded and
        // its controller is still marked ready.
        val loadResult = if (asset.isEmpty) {
            Result.success(Unit)
        } else {
            when (asset) {
                is ImageAsset.Local -> controller.loadFile(activity, asset.value)
                is ImageAsset.Remote -> controller.loadUrl(activity, asset.value.url)
            }
        }

        loadResult.fold(
            onSuccess = {
                delegate.onAssetLoaded(asset)
                controller.markReady()
            },
            onFailure = {
                showError(AdError(AdErrorType.AssetPreloadError))
            },
        )

        // Runs after either outcome, so the card is hidden after success and after a preload error
        // alike.
        setLoadingCardShown(false)
    }

    override fun destroy() {
        // The field is null when `show` never reached an image asset, so only the delegate is
        // destroyed then.
        adController?.destroy()
        delegate.destroy()
    }

    private companion object {
        const val TAG = "FullscreenHtmlSceneViewModel"
    }
}
