/*
 * Renders a fullscreen video ad. A local file is played when the view model's state has a file
 * path; otherwise the video is streamed from a URL. A transparent click area and optional controls
 * are layered over the video. Player callbacks update local mute, playing and progress state and
 * also forward to the view model, so the controls recompose from the same values. Controls appear
 * according to the config's enabled flags, and the close button is drawn last, on top.
 */
package app.fullscreen

import ad.creative.config.PlaybackProgress
import app.ad.session.VideoSceneViewModel
import app.ad.session.Visibility
import app.click.ClickPosition
import app.controls.CtaButton
import app.controls.VideoPlayer
import app.controls.StreamingVideoPlayer
import app.controls.closeButton
import app.controls.createVideoProgressBar
import app.controls.muteButtonContent
import app.controls.privacyButtonContent
import app.controls.storeOverlay
import playback.PlaybackState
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
internal fun FullscreenAdVideoScreen(
    viewModel: VideoSceneViewModel,
    isPlaying: Boolean,
    modifier: Modifier = Modifier
) {
    // Collecting uiState as Compose state means every emission recomposes the screen with fresh
    // config, paths and flags.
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
    val videoTrack = remember { mutableStateOf<PlaybackProgress?>(null) }

    // The remember blocks run once, so isMute takes uiState.isMute only at first composition;
    // after that, only the mute button's callback changes it.
    val isMuteValue = isMute.value

    val isPlayingNow = isPlayStatePlaying.value

    // This stays null until the first progress callback, which keeps the progress bar hidden until
    // then.
    val videoTrackValue = videoTrack.value

    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        val modifierSize = Modifier.matchParentSize()

        // A file path takes priority over a URL. If both are null, no player is drawn, but the
        // overlays still render.
        when {
            // isPlaying comes from the caller and drives playback, while isPlayStatePlaying
            // mirrors what the player reports.
            filePath != null -> VideoPlayer(
                modifier = modifierSize,
                filePath = filePath,
                isPlaying = isPlaying,
                seekPosition = 0L,
                muted = isMuteValue,
                scaleToFill = false,
                onFirstFrameRendered = { viewModel.onRendered() },
                onPlayerStateChanged = {
                    isPlayStatePlaying.value = it == PlaybackState.Playing
                    viewModel.onStateChanged(it)
                },
                onProgress = {
                    videoTrack.value = it
                    viewModel.onProgress(it)
                },
                onError = { viewModel.onError(it) }
            )

            // Player construction is handed to the view model through a factory lambda. Buffering
            // updates go to updateProgress, and playback progress also updates videoTrack.
            videoUrl != null -> StreamingVideoPlayer(
                modifier = modifierSize,
                playerFactory = {
                    viewModel.createPlayer(
                        videoUrl = videoUrl,
                        onFirstFrameRendered = viewModel::onRendered,
                        onPlayerStateChanged = {
                            isPlayStatePlaying.value = it == PlaybackState.Playing
                            viewModel.onStateChanged(it)
                        },
                        onBufferingUpdate = viewModel::updateProgress,
                        onPlaybackProgress = {
                            videoTrack.value = it
                            viewModel.onProgress(it)
                        },
                        onError = viewModel::onError
                    )
                },
                uuid = uiState.uuid,
                isPlaying = isPlaying,
                startPosition = 0L,
                isMuted = isMuteValue
            )
        }

        // This box comes after the player, so it sits above it and catches taps on the media. Each
        // tap sets visibility to Visible, but the click is reported only when redirection is
        // enabled.
        Box(
            modifier = modifierSize.clickableElement(
                elementType = AdnClickElement.MainMedia
            ) { element, x, y ->
                viewModel.setVisibility(Visibility.Visible)
                if (uiState.isRedirectionEnabled) {
                    viewModel.onClick(element, ClickPosition(x, y), true)
                }
            }
        )

        // Each control builder returns a function that is applied to this BoxScope. The mute
        // button is clickable only while the player reports Playing, and a toggle reaches the
        // player as its muted flag on the next recomposition.
        if (smartchips.mute.isEnabled) {
            muteButtonContent(
                config = smartchips.mute,
                clickable = isPlayingNow,
                muted = isMuteValue,
                onMuteChange = {
                    isMute.value = it
                    viewModel.setMuted(it)
                }
            )(this)
        }
        if (smartchips.cta.isEnabled) {
            CtaButton(smartchips.cta, promoted, onClick = { viewModel.onClick(AdnClickElement.Cta) })(this)
        }

        // The bar needs both the enabled flag and a received progress value.
        if (smartchips.progress.isEnabled && videoTrackValue != null) {
            createVideoProgressBar(smartchips.progress, isPlayingNow, videoTrackValue)(this)
        }

        if (smartchips.privacy.isEnabled) {
            privacyButtonContent(
                smartchips.privacy,
                onClick = {
                    viewModel.onPrivacyClick()
                })(this)
        }

        // The overlay needs promoted app data, unlike CtaButton, which is passed promoted even
        // when it is null.
        if (smartchips.storeOverlay.isEnabled && promoted != null) {
            val overlay = smartchips.storeOverlay
            storeOverlay(
                showDelaySeconds = overlay.delaySeconds,
                isDismissible = overlay.isCloseable,
                onCtaClick = { viewModel.onClick(AdnClickElement.StoreOverlay) },
                promotedApp = promoted,
                ctaConfig = smartchips.cta
            )(this)
        }

        // Close button
        closeButton(
            config = uiState.effectiveCloseConfig,
            onClick = { viewModel.onDismissed(false) },
            iconRes = uiState.effectiveCloseIcon,
            onOutsideClick = { viewModel.onClick(AdnClickElement.Close) },
            closeButtonText = uiState.closeButtonText,
        )(this)
    }
}
