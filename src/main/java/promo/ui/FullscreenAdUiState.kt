/*
 * Immutable fullscreen ad state: the active scene, the background color, and an optional overlay
 * scene with its blur mode.
 */
package promo.ui

import design.OverlayDefaults
import androidx.compose.ui.graphics.Color

data class FullscreenAdUiState(
    val activeSceneIndex: Int = 0,
    val backgroundColor: Color = OverlayDefaults.defaultBackgroundColor(),
    // -1 when no overlay scene is shown
    val overlaySceneIndex: Int = -1,
    val overlayMode: BlurMode = BlurMode.None
)
