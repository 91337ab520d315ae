package app.scene.actions

import ad.creative.config.SceneAsset
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import promo.ui.Image
import promo.ui.PromotedAppUiState

/**
 * An image scene's state: a ready asset is the image file to draw.
 */
internal class SecondarySceneActions(private val state: MutableStateFlow<Image>) : SceneActions {
    override fun notifyClosed() = state.update { it.copy(isRedirectionEnabled = false) }

    override fun notifyAssetUrl(url: String) =
        state.update { it.copy(promotedAppUiState = it.promotedAppUiState.withIcon(url)) }

    override fun notifyFailed() =
        state.update { it.copy(effectiveCloseConfig = it.effectiveCloseConfig.copy(delay = 0)) }

    override fun notifyAssetReady(asset: SceneAsset) = state.update {
        if (asset is SceneAsset.LocalFile) it.copy(filePath = asset.file.absolutePath) else it
    }
}

/**
 * The promoted app with its icon at [url].
 */
internal fun PromotedAppUiState?.withIcon(url: String): PromotedAppUiState =
    this?.copy(iconUrl = url) ?: PromotedAppUiState(null, url, null, null, null)
