/*
 * Renders a full-screen ad from the controller's UI state, drawing scenes taken from its scene
 * list by index. The state sets the background color, which scene is active, whether an overlay
 * scene is shown and whether the layer beneath it is blurred. The active scene cross-fades when
 * its index changes, and the overlay draws on top without blur. Each drawn scene ties its own
 * resume and stop to the host lifecycle and picks a renderer by its runtime type.
 */
package app.fullscreen

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.unit.dp
import app.ad.session.AdScene
import app.ad.session.AdSceneController
import app.ad.session.FullscreenHtmlSceneViewModel
import app.ad.session.SceneViewModelWrapper
import app.ad.session.VideoSceneViewModel
import app.lifecycle.ObserveLifecycle
import app.ui.sceneContainer
import promo.ui.BlurMode
import promo.ui.FullscreenAdUiState

/**
 * An animated full-screen ad page that responds to [AdSceneController] state.
 *
 * It renders the active scene (and an optional overlay) as composable surfaces, adjusting background and blur based on the current UI state. Each scene forwards
 * lifecycle events to [AdScene.resume] and [AdScene.stop].
 *
 * @param modifier Modifier applied to the full-screen container Box.
 */
@Composable
internal fun FullscreenAdScreen(
    viewModel: AdSceneController,
    modifier: Modifier = Modifier,
) {
    // collectAsState recomposes this function whenever the controller's state emits; the State
    // holder is passed to adConfigOf so each read sees the latest value.
    val viewState = viewModel.state.collectAsState()

    Box(
        modifier =
            modifier
                .fillMaxSize()
                .background(adConfigOf(viewState).backgroundColor),
        contentAlignment = Alignment.Center,
    ) {
        // This modifier goes only to the AnimatedContent layer, so in Blurred mode the active
        // scene is blurred while the overlay drawn after it stays sharp.
        val backgroundModifier =
            Modifier
                .fillMaxSize()
                .then(
                    if (adConfigOf(viewState).overlayMode == BlurMode.Blurred) {
                        Modifier.blur(12.dp)
                    } else {
                        Modifier
                    },
                )

        // Keyed on the index, so a change from 0 to 1 fades scene 0 out and scene 1 in together
        // over 1000 ms; getOrNull makes an out-of-range index draw nothing.
        AnimatedContent(
            targetState = adConfigOf(viewState).activeSceneIndex,
            modifier = backgroundModifier,
            transitionSpec = {
                fadeIn(animationSpec = tween(1000)) togetherWith
                        fadeOut(animationSpec = tween(1000))
            },
            label = "",
        ) { index ->
            viewModel
                .scenes
                .getOrNull(index)
                ?.SceneContent(
                    Modifier
                        .fillMaxSize()
                        .background(adConfigOf(viewState).backgroundColor)
                )
        }

        // Any mode other than None draws the overlay, and an out-of-range overlaySceneIndex draws
        // nothing.
        if (adConfigOf(viewState).overlayMode != BlurMode.None) {
            viewModel
                .scenes
                .getOrNull(adConfigOf(viewState).overlaySceneIndex)
                ?.SceneContent(
                    Modifier.fillMaxSize()
                )
        }
    }
}

@Composable
private fun AdScene.SceneContent(
    modifier: Modifier,
) {
    // A scene is resumed on foreground and stopped on background; disposal does nothing, so
    // leaving composition alone does not stop it.
    ObserveLifecycle(
        onForeground = { resume() },
        onBackground = { stop() },
        onDispose = { /* no-op */ },
    )

    Box(modifier = modifier.sceneContainer(), contentAlignment = Alignment.Center) {
        when (this@SceneContent) {
            is FullscreenHtmlSceneViewModel -> FullscreenAdHtmlScreen(this@SceneContent)
            is SceneViewModelWrapper -> FullscreenAdImageScreen(this@SceneContent)
            is VideoSceneViewModel -> FullscreenAdVideoScreen(this@SceneContent, true)
        }
    }
}

/**
 * Reads State.value at each call, so every call site subscribes to state changes and gets the
 * current snapshot.
 */
private fun adConfigOf(viewState: State<FullscreenAdUiState>) = viewState.value
