/*
 * Forwards every `AdScene` call to the delegate unchanged and only adds a read-only view of the
 * image UI state.
 */
package app.ad.session

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import promo.ui.Image

internal class SceneViewModelWrapper(
    private val delegate: AdScene,
    sceneUiState: MutableStateFlow<Image>,
) : AdScene by delegate {

    val uiState = sceneUiState.asStateFlow()
}
