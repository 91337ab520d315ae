/*
 * Renders the media area of a native ad, choosing a video or image view from the ad's concrete
 * type and forwarding taps on the whole area to onClicked. Both views collect the ad's stateFlow,
 * draw the media at full size, and lay an AdTrackingView over it whose attach and detach events go
 * back to the same ad object. For video, a local playing flag is set both by player callbacks and
 * by the play button, and it decides which control buttons are enabled. Play and mute changes are
 * sent to the ad, and the player reads showing, playRequested, position and muted from the
 * collected state.
 */
package ui.nativead

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

import coil3.compose.AsyncImage
import coil3.request.ImageRequest

import common.MediaControlColors
import common.imageErrorMessage

import app.controls.AdTrackingView
import app.controls.MuteButton
import app.controls.PlayButton
import app.controls.StreamingVideoPlayer
import app.controls.VideoPlayer

import playback.PlaybackState

import app.nativead.BaseNativeAd
import app.nativead.ImageNativeAd
import app.nativead.VideoNativeAd

@Composable
fun NativeAdMediaContent(
    viewModel: BaseNativeAd,
    onClicked: () -> Unit
) {
    // Any other BaseNativeAd subtype falls to the else branch and draws nothing, so the slot stays
    // empty.
    when (viewModel) {
        is VideoNativeAd -> VideoContent(video = viewModel, onClicked = onClicked)
        is ImageNativeAd -> ImageContent(image = viewModel, onClicked = onClicked)
        else -> Unit
    }
}

@Composable
private fun VideoContent(
    video: VideoNativeAd,
    onClicked: () -> Unit
) {
    // Every emission of stateFlow recomposes the player and the controls.
    val state by video.stateFlow.collectAsState()
    // True while the player reports it is playing, or after the play button was toggled on.
    var playing by remember { mutableStateOf(false) }
    // Both sources are read from each state emission and decide below which player is drawn.
    val videoEmbed = state.streamUrl
    val videoUrl = state.filePath

    Box(
        modifier = Modifier
            .fillMaxSize()
            .clickable { onClicked() }
    ) {
        // A local file wins over a stream: if filePath is non-null, streamUrl is ignored even when
        // set. If filePath is null and streamUrl is null or blank, no player is drawn, but the
        // tracking overlay and the controls still are.
        when {
            videoUrl != null -> {
                // Playback runs only when showing and playRequested are both true, so showing=true
                // with playRequested=false keeps the player paused at the given position.
                VideoPlayer(
                    modifier = Modifier
                        .fillMaxSize(),
                    filePath = videoUrl,
                    isPlaying = state.showing && state.playRequested,
                    seekPosition = state.position,
                    muted = state.muted,
                    looping = true,
                    scaleToFill = true,
                    onFirstFrameRendered = {
                        video.markRendered()
                    },
                    onPlayerStateChanged = { state ->
                        playing = state is PlaybackState.Playing
                        video.onPlayerState(state)
                    },
                    onProgress = { video.onProgress(it) },
                    onError = { video.onError(it) }
                )
            }
            // videoEmbed is a local val, so after this null check it is smart-cast to non-null and
            // can be passed to createVideoPlayer.
            !videoEmbed.isNullOrBlank() -> {
                StreamingVideoPlayer(
                    modifier = Modifier.fillMaxSize(),
                    // Creates the streaming player wired to the view model callbacks.
                    playerFactory = {
                        video.createVideoPlayer(
                            videoEmbed,
                            { video.markRendered() },
                            { state ->
                                playing = state is PlaybackState.Playing
                                // The lambda parameter shadows the collected ad state, so this
                                // forwards the player's PlaybackState, not the ad state.
                                video.onPlayerState(state)
                            },
                            { video.setPlaybackPosition(it) },
                            { video.onProgress(it) },
                            { video.onError(it) }
                        )
                    },
                    uuid = state.uuid,
                    isPlaying = state.showing && state.playRequested,
                    startPosition = state.position,
                    isMuted = state.muted
                )
            }
        }

        // Declared after the player, so it is drawn on top of it, and matchParentSize gives it the
        // Box's size.
        AdTrackingView(
            uuid = state.uuid,
            modifier = Modifier
                .matchParentSize(),
            onViewAttached = {
                video.attachView(it)
            },
            onViewDetached = {
                video.onHidden()
            },
        )

        // Drawn last, so the buttons sit above the overlay. onPlayChange sets playing before
        // telling the ad, so the button icon changes at once without waiting for a player
        // callback.
        ControlButtons(
            modifier = Modifier.align(Alignment.Center),
            showing = state.showing,
            playing = playing,
            muted = state.muted,
            onMuteChange = {
                video.setMuted(it)
            },
            onPlayChange = {
                playing = it
                video.setPlayRequested(it)
            }
        )
    }
}

@Composable
private fun ControlButtons(
    showing: Boolean,
    playing: Boolean,
    muted: Boolean,
    onMuteChange: (Boolean) -> Unit,
    onPlayChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier
            .padding(16.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The mute button is enabled only when showing and playing are both true.
        MuteButton(
            clickable = showing && playing,
            muted = muted,
            onMuteChange = onMuteChange,
            iconColor = MediaControlColors.iconColor,
            backgroundColor = MediaControlColors.backgroundColor,
        )
        Spacer(modifier = Modifier.size(8.dp))
        // Play depends only on showing. While hidden, both buttons are disabled; while showing but
        // paused, only play responds.
        PlayButton(
            clickable = showing,
            playing = playing,
            onPlayStateChange = onPlayChange,
            iconColor = MediaControlColors.iconColor,
            backgroundColor = MediaControlColors.backgroundColor,
        )
    }
}

@Composable
private fun ImageContent(image: ImageNativeAd, onClicked: () -> Unit) {
    // Each emission rebuilds the image request from state.image.
    val state by image.stateFlow.collectAsState()
    Box(
        modifier = Modifier
            .fillMaxSize()
            .clickable { onClicked() }
    ) {
        // markAssetRendered is called only after the image has loaded. Failures are turned into a
        // message by imageErrorMessage before reaching onError, and Crop fills the box by cutting
        // off edges when the aspect ratios differ.
        AsyncImage(
            model = ImageRequest.Builder(LocalContext.current)
                .data(state.image)
                .build(),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            onSuccess = { image.markAssetRendered() },
            onError = { image.onError(imageErrorMessage(it)) },
            contentScale = ContentScale.Crop,
        )

        // uuid comes from the same emission as the image, so the overlay and the image match.
        val uuid = state.uuid

        // Same overlay as on the video path, with attach and detach sent to the image ad.
        AdTrackingView(
            uuid = uuid,
            modifier = Modifier
                .matchParentSize(),
            onViewAttached = { image.attachView(it) },
            onViewDetached = { image.onHidden() },
        )
    }
}
