package app.fullscreen

import ad.creative.config.VideoTrack
import app.ad.session.VideoSceneViewModel
import app.ad.session.Visibility
import app.click.ClickPosition
import app.controls.CtaButton
import app.controls.LocalVideoPlayer
import app.controls.StreamingVideoPlayer
import app.controls.closeButton
import app.controls.createVideoProgressBar
import app.controls.muteButtonContent
import app.controls.privacyButtonContent
import app.controls.storeOverlay
import app.player.PlaybackState
import app.ui.clickableElement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import io.adn.sdk.publisher.AdnClickElement

@Composable
fun FullscreenAdVideoScreen(
    viewModel: VideoSceneViewModel,
    isPlaying: Boolean,
    modifier: Modifier = Modifier
) {
    val uiState by viewModel.uiState.collectAsState()

    val smartchips = uiState.config

    val promoted = uiState.promotedAppUiState

    val filePath = uiState.filePath

    val videoUrl = uiState.videoUrl

    // Mute state
    val isMute = remember { mutableStateOf(uiState.isMute) }

    // Play/pause state
    val isPlayStatePlaying = remember { mutableStateOf(false) }

    // Playback progress
    val videoTrack = remember { mutableStateOf<VideoTrack?>(null) }

    // Each state value is read once per composition, so all controls below see the same values.
    val isMuteValue = isMute.value

    val isPlayingNow = isPlayStatePlaying.value

    val videoTrackValue = videoTrack.value

    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        val modifierSize = Modifier.matchParentSize()

        // A local file takes precedence over the streaming URL. If both are null, no player is
        // drawn, but the click layer and controls below still render.
        when {
            filePath != null -> LocalVideoPlayer(
                modifier = modifierSize,
                filePath = filePath,
                playBackOnResume = isPlaying,
                modifierStartPosition = 0L,
                isMute = isMuteValue,
                fullscreen = false,
                onStart = { viewModel.onRendered() },
                onPlaybackStateChanged = {
                    isPlayStatePlaying.value = it == PlaybackState.Playing
                    viewModel.onStateChanged(it)
                },
                onProgressChanged = { it ->
                    videoTrack.value = it
                    viewModel.onProgress(it)
                },
                onError = { viewModel.onError(it) }
            )

            videoUrl != null -> StreamingVideoPlayer(
                modifier = modifierSize,
                createControls = {
                    viewModel.createPlayer(
                        videoAssetUri = videoUrl,
                        onStart = viewModel::onRendered,
                        onPlaybackStateChanged = {
                            isPlayStatePlaying.value = it == PlaybackState.Playing
                            viewModel.onStateChanged(it)
                        },
                        onProgressChanged = viewModel::updateProgress,
                        onProgress = {
                            videoTrack.value = it
                            viewModel.onProgress(it)
                        },
                        onError = viewModel::onError
                    )
                },
                adUuid = uiState.uuid,
                playBackOnResume = isPlaying,
                modifierStartPosition = 0L,
                isMute = isMuteValue
            )
        }

        // Box stacks children in call order, so this full-size tap layer sits above the video and
        // below every control added after it, which get taps first. Each tap marks the ad visible,
        // but it is forwarded as a click only when redirection is enabled.
        Box(
            modifier = modifierSize.clickableElement(
                elementType = AdnClickElement.MainMedia
            ) { element, x, y ->
                viewModel.setVisibility(Visibility.Visible)
                // uiState is a delegated local, so this reads the current value at tap time, not
                // the value from when the lambda was built.
                if (uiState.isRedirectionEnabled) {
                    viewModel.onClick(element, ClickPosition(x, y), true)
                }
            }
        )

        // Mute starts from uiState.isMute captured on first composition. Later changes come only
        // from this button.
        if (smartchips.mute.isEnabled) {
            muteButtonContent(
                settings = smartchips.mute,
                isPlaying = isPlayingNow,
                isMute = isMuteValue,
                onMuteChanged = {
                    isMute.value = it
                    viewModel.setPlaying(it)
                }
            )(this)
        }
        if (smartchips.cta.isEnabled) {
            CtaButton(smartchips.cta, promoted, onClick = { viewModel.handleClick(AdnClickElement.Cta) })(this)
        }

        // The bar stays hidden until the player's first progress callback supplies a track.
        if (smartchips.progress.isEnabled && videoTrackValue != null) {
            createVideoProgressBar(smartchips.progress, isPlayingNow, videoTrackValue)(this)
        }

        if (smartchips.privacy.isEnabled) {
            privacyButtonContent(
                smartchips.privacy,
                onPrivacyClick = {
                    viewModel.onReady()
                })(this)
        }

        // The overlay needs promoted-app data, so an enabled setting alone does not show it.
        if (smartchips.storeOverlay.isEnabled && promoted != null) {
            val overlay = smartchips.storeOverlay
            storeOverlay(
                threshold = overlay.threshold,
                isAllowed = overlay.isAllowed,
                onClick = { viewModel.handleClick(AdnClickElement.StoreOverlay) },
                promotedApp = promoted,
                cta = smartchips.cta
            )(this)
        }

        // Close button
        closeButton(
            settings = uiState.effectiveCloseConfig,
            onIconClick = { viewModel.onDismissed(false) },
            iconUrl = uiState.effectiveCloseIcon,
            onClick = { viewModel.handleClick(AdnClickElement.Close) },
            closeText = uiState.closeButtonText,
        )(this)
    }
}
