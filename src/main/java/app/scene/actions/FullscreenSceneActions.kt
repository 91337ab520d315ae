/*
 * Each method rewrites part of the shared video state through update, which retries on contention,
 * so events arriving at the same time do not overwrite each other.
 */
package app.scene.actions

import ad.creative.config.SceneAsset
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import promo.ui.Video

/**
 * A video scene's state: a local file plays in the local player, a URL streams.
 */
internal class FullscreenSceneActions(private val state: MutableStateFlow<Video>) : SceneActions {
    override fun notifyClosed() = state.update { it.copy(isRedirectionEnabled = false) }

    override fun notifyAssetUrl(url: String) =
        state.update { it.copy(promotedAppUiState = it.promotedAppUiState.withIcon(url)) }

    override fun notifyFailed() =
        state.update { it.copy(effectiveCloseConfig = it.effectiveCloseConfig.copy(delay = 0)) }

    override fun notifyAssetReady(asset: SceneAsset) = state.update {
        // Any other asset kind leaves the state unchanged; if both a path and a URL get set, the
        // screen plays the local file.
        when (asset) {
            is SceneAsset.LocalFile -> it.copy(filePath = asset.file.absolutePath)
            is SceneAsset.RemoteUrl -> it.copy(videoUrl = asset.url)
            else -> it
        }
    }
}
