package app.ad.session

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import state.PlaybackState
import video.StreamingVideoPlayer
import video.StreamingVideoPlayerFactory
import video.VideoPlayer
import ad.creative.config.CreativeScene.VideoScene
import ad.creative.config.PlaybackProgress
import promo.ui.HtmlUiState

/**
 * Adds video playback control on top of the delegate; isClosed, onDismissed and setProgress come
 * from it.
 */
internal class VideoSceneViewModel(
    private val videoScene: VideoScene,
    private val streamingVideoPlayerFactory: StreamingVideoPlayerFactory,
    private val videoPlayer: VideoPlayer?,
    private val delegate: AdScene,
    sceneUiState: MutableStateFlow<HtmlUiState>,
) : AdScene by delegate {

    val uiState = sceneUiState.asStateFlow()

    /**
     * Once the scene is closed, skipping is allowed even if the config disallows it.
     */
    private val canSkip: Boolean get() = isClosed() || videoScene.config.allowsSkip()

    fun onStateChanged(state: PlaybackState) {
        // When skipping is not allowed, playback ending leaves the scene open.
        if (state == PlaybackState.Ended && canSkip) {
            onDismissed(true)
        }
    }

    fun updateProgress(progress: Double) {
        setProgress(progress)
    }

    fun onProgress(progress: PlaybackProgress) {
        // With no videoPlayer, progress and play-state changes are ignored.
        videoPlayer?.onProgress(progress)
    }

    fun createPlayer(
        videoUrl: String,
        onFirstFrameRendered: () -> Unit,
        onPlayerStateChanged: (PlaybackState) -> Unit,
        onBufferingUpdate: (Int) -> Unit,
        onPlaybackProgress: ((Double) -> Unit)?,
        onError: (String?) -> Unit,
    ): StreamingVideoPlayer {
        // Always unmuted and non-looping, so playback can end and reach onStateChanged.
        return streamingVideoPlayerFactory.create(
            uri = videoUrl,
            isMuted = false,
            looping = false,
            onFirstFrameRendered = onFirstFrameRendered,
            onPlayerStateChanged = onPlayerStateChanged,
            onBufferingUpdate = onBufferingUpdate,
            onPlaybackProgress = onPlaybackProgress,
            onError = onError,
        )
    }

    fun setPlaying(playing: Boolean) {
        videoPlayer?.setPlaying(playing)
    }
}
