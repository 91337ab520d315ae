/*
 * Adds video playback on top of a delegated `AdScene`. It builds a non-looping, non-zoomed
 * streaming player wired to the caller's callbacks and forwards buffering progress to the
 * delegate's `setProgress`. Position and mute changes go to an optional `VideoTracker` and are
 * ignored when it is absent. Completed playback dismisses the scene as completed only when the
 * scene is already closed or the template enables auto-close; otherwise the scene stays open. All
 * other calls go to the delegate.
 */
package app.ad.session

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import playback.PlaybackState
import app.streaming.StreamingPlayer
import app.streaming.StreamingPlayerFactory
import tracking.VideoTracker
import ad.creative.config.AdCreative.VideoCreative
import ad.creative.config.PlaybackProgress
import promo.ui.Video

internal class VideoSceneViewModel(
    private val videoScene: VideoCreative,
    private val streamingVideoPlayerFactory: StreamingPlayerFactory,
    private val videoTracker: VideoTracker?,
    private val delegate: AdScene,
    sceneUiState: MutableStateFlow<Video>,
) : AdScene by delegate {

    val uiState = sceneUiState.asStateFlow()

    /**
     * `isClosed` is delegated, so a click that closed the wrapped scene makes a later completion
     * dismiss it.
     */
    private val canSkip: Boolean get() = isClosed() || videoScene.template.autoCloseEnabled

    fun onStateChanged(state: PlaybackState) {
        if (state == PlaybackState.Completed && canSkip) {
            onDismissed(true)
        }
    }

    fun updateProgress(progress: Double) {
        setProgress(progress)
    }

    fun onProgress(progress: PlaybackProgress) {
        // With no videoTracker, progress and play-state changes are ignored.
        videoTracker?.onProgress(progress)
    }

    fun createPlayer(
        videoUrl: String,
        onFirstFrameRendered: () -> Unit,
        onPlayerStateChanged: (PlaybackState) -> Unit,
        onBufferingUpdate: (Double) -> Unit,
        onPlaybackProgress: ((PlaybackProgress) -> Unit)?,
        onError: (String) -> Unit,
    ): StreamingPlayer {
        // A null `onPlaybackProgress` is passed on unchanged as `onPosition`.
        return streamingVideoPlayerFactory.create(
            videoUrl = videoUrl,
            enableZoomMode = false,
            loopPlayback = false,
            onFirstFrameRendered = onFirstFrameRendered,
            onPlayerStateChanged = onPlayerStateChanged,
            onBufferingUpdate = onBufferingUpdate,
            onPosition = onPlaybackProgress,
            onError = onError,
        )
    }

    fun setMuted(muted: Boolean) {
        videoTracker?.setMuted(muted)
    }
}
