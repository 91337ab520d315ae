package app.scene.actions

import ad.creative.config.SceneAsset
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import promo.ui.Html

/**
 * An HTML scene's state: a ready asset hands its controller to the screen.
 */
internal class PrimarySceneActions(private val state: MutableStateFlow<Html>) : SceneActions {
    // The HTML content handles its own taps, so a click changes nothing here.
    override fun notifyClosed() = Unit

    override fun notifyAssetUrl(url: String) =
        state.update { it.copy(promotedAppUiState = it.promotedAppUiState.withIcon(url)) }

    override fun notifyFailed() =
        state.update { it.copy(effectiveCloseConfig = it.effectiveCloseConfig.copy(delay = 0)) }

    override fun notifyAssetReady(asset: SceneAsset) = state.update {
        if (asset is SceneAsset.ImageAsset) it.copy(controller = asset.controller) else it
    }
}
