package app.video.view

import ad.creative.config.PlaybackProgress
import android.content.Context
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import playback.PlaybackState

/**
 * Video player using ExoPlayer for advanced video playback features.
 *
 * @property context The context used for creating the player.
 * @property filePath The file path or URL of the video.
 * @property looping Determines if the video should loop.
 * @property onFirstFrameRendered Action to execute when the first frame is rendered.
 * @property onPlayerStateChanged Action to execute when the player state changes.
 * @property onProgress Optional action to execute on progress update.
 * @property onError Action to execute when an error occurs.
 * @property scope Coroutine scope for handling asynchronous operations.
 * @constructor Initializes the ExoPlayer and sets up the listeners.
 */
class ExoVideoPlayer(
    private val context: Context,
    private val filePath: String,
    private val looping: Boolean = false,
    private val onFirstFrameRendered: () -> Unit,
    private val onPlayerStateChanged: (PlaybackState) -> Unit,
    private val onProgress: ((PlaybackProgress) -> Unit)? = null,
    private val onError: (String) -> Unit,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main),
) {
    private var player: ExoPlayer? = null
    private var playJob: Job? = null
    private var lastPlaybackState: Int? = null
    private val listener = object : Player.Listener {
        // Guards onFirstFrameRendered so it fires at most once per player, even after seeks or
        // loops.
        private var firstFrameSeen = false

        override fun onPlaybackStateChanged(state: Int) {
            // Kept so onIsPlayingChanged can tell a finished video from a paused one.
            lastPlaybackState = state
            if (state == Player.STATE_ENDED) {
                reportEnded()
            }
        }

        override fun onPlayerError(error: PlaybackException) {
            onError.invoke("VideoError: ${error.errorCodeName}")
        }

        override fun onRenderedFirstFrame() {
            if (!firstFrameSeen) {
                firstFrameSeen = true
                onFirstFrameRendered.invoke()
            }
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            val state = if (isPlaying) {
                PlaybackState.Playing
            } else {
                // Stopping after STATE_ENDED is reported as Completed rather than as a pause at
                // some position.
                if (lastPlaybackState == Player.STATE_ENDED) {
                    PlaybackState.Completed
                } else {
                    PlaybackState.Paused(playerPosition)
                }
            }
            onPlayerStateChanged.invoke(state)
            if (isPlaying) {
                // Progress is polled only while actually playing, and any stop cancels the loop.
                launchPositionPolling()
            } else {
                cancelPositionPolling()
            }
        }
    }

    init {
        initPlayer()
    }

    /**
     * Gets the current position of the player.
     *
     * @return The current playback position in milliseconds.
     */
    val playerPosition: Long
        get() = player?.currentPosition ?: 0

    /**
     * Gets the ExoPlayer instance.
     *
     * @return The ExoPlayer instance, or null if the player hasn't been initialized.
     */
    fun getPlayer(): ExoPlayer? = player

    /**
     * Initializes the ExoPlayer and sets up the necessary listeners and media source.
     */
    private fun initPlayer() {
        val audioAttributes = AudioAttributes.Builder()
            .setUsage(C.USAGE_MEDIA)
            .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
            .build()
        // The audio attributes are applied below with handleAudioFocus false, so the player never
        // requests audio focus.
        player = ExoPlayer.Builder(context).build()
        val defaultDataSourceFactory = DefaultDataSource.Factory(context)
        val mediaSource = ProgressiveMediaSource.Factory(defaultDataSourceFactory)
            .createMediaSource(MediaItem.fromUri(filePath))

        player?.apply {
            if (looping) {
                repeatMode = Player.REPEAT_MODE_ONE
            } else {
                repeatMode = Player.REPEAT_MODE_OFF
                // Without looping, playback pauses at the end of the item instead of moving on.
                pauseAtEndOfMediaItems = true
            }
            setAudioAttributes(audioAttributes, false)
            addListener(listener)
            setMediaSource(mediaSource)
            prepare()
            // Playback starts 25 ms into the media rather than at 0.
            seekTo(25L)
        }
    }

    /**
     * Launches a coroutine to periodically report player progress.
     */
    private fun launchPositionPolling() {
        // Cancelled first so only one polling loop runs at a time.
        playJob?.cancel()
        if (onProgress != null) {
            playJob = scope.launch {
                while (true) {
                    // The delay comes before the report, so the first progress arrives 500 ms
                    // after playing starts.
                    delay(500L)
                    reportProgress()
                }
            }
        }
    }

    /**
     * Cancels the coroutine responsible for reporting player progress.
     */
    private fun cancelPositionPolling() {
        playJob?.cancel()
        playJob = null
    }

    /**
     * Reports the end of playback to the respective callbacks.
     */
    private fun reportEnded() {
        player?.apply {
            // Position equals duration, so the final report reads as fully played.
            onProgress?.invoke(
                PlaybackProgress(
                    position = duration,
                    duration = duration
                )
            )
            onPlayerStateChanged.invoke(PlaybackState.Completed)
        }
    }

    /**
     * Reports the current playback progress to the onProgress callback.
     */
    private fun reportProgress() {
        player?.apply {
            onProgress?.invoke(
                PlaybackProgress(
                    position = currentPosition,
                    duration = duration
                )
            )
        }
    }

    /**
     * Starts video playback.
     */
    fun play() {
        player?.apply {
            // This only requests playback. Playing is reported later through onIsPlayingChanged,
            // once the player is ready.
            if (!playWhenReady) {
                playWhenReady = true
            }
        }
    }

    /**
     * Pauses video playback.
     */
    fun pause() {
        player?.apply {
            if (isPlaying) {
                pause()
            }
        }
    }

    /**
     * Seeks to the given position.
     */
    fun seekTo(position: Long) {
        player?.seekTo(position)
    }

    /**
     * Releases the ExoPlayer instance and cancels any ongoing operations.
     */
    fun release() {
        // Errors during teardown are swallowed. With player null, every later call becomes a no-op
        // and the position reads 0.
        runCatching {
            pause()
            cancelPositionPolling()
            player?.removeListener(listener)
            player?.release()
            player = null
        }
    }

    /**
     * Sets the volume to muted or unmuted.
     *
     * @param setMuted Boolean indicating whether to mute the player.
     */
    fun setMuted(setMuted: Boolean) {
        // true mutes (0f) and false restores full volume (1f).
        val volume = if (setMuted) 0f else 1f
        player?.volume = volume
    }
}
