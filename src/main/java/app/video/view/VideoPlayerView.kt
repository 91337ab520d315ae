package app.video.view

import ad.creative.config.PlaybackProgress
import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.widget.VideoView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import playback.PlaybackState

class VideoPlayerView(
    context: Context,
    private val filePath: String,
    private val looping: Boolean = false,
    private val scaleToFill: Boolean = false,
    private val onFirstFrameRendered: () -> Unit,
    private val onPlayerStateChanged: (PlaybackState) -> Unit,
    private val onProgress: ((PlaybackProgress) -> Unit)? = null,
    private val onError: (String) -> Unit,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main),
) : VideoView(context) {
    private var mediaPlayer: MediaPlayer? = null
    private var job: Job? = null
    /**
     * A seek made before preparation is stored here and applied in onPrepared.
     */
    private var seekPosition: Int = 0
    /**
     * Starts muted by default. Like seekPosition, it is reapplied once the MediaPlayer exists.
     */
    private var muted: Boolean = true

    init {
        initPlayer()
    }

    /**
     * Initializes the video player and sets up necessary listeners.
     */
    private fun initPlayer() {
        runCatching {
            // The view never requests audio focus, so other apps' audio is not interrupted.
            setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE)
            setOnPreparedListener { onPrepared(it) }
            setVideoPath(filePath)
        }.onFailure {
            // Any setup failure is reported as a bare "VideoError" string.
            onError.invoke("VideoError")
        }
    }

    /**
     * Called when the media player is prepared and ready to start playback.
     */
    private fun onPrepared(mp: MediaPlayer) {
        mp.apply {
            setVideoScalingMode(
                if (scaleToFill) MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING else MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT
            )
            setOnInfoListener(MediaPlayer.OnInfoListener(::onInfo))
            setOnErrorListener(MediaPlayer.OnErrorListener(::onMediaError))
            setOnCompletionListener(::onCompletion)
        }
        mediaPlayer = mp
        // Replays the stored seek and mute now that mediaPlayer is set.
        seekTo(seekPosition)
        setMute(muted)
    }

    /**
     * Called when media player information is available.
     */
    private fun onInfo(mp: MediaPlayer?, what: Int, extra: Int): Boolean = when (what) {
        // Only the rendering-start event is consumed. Other info codes return false.
        MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START -> {
            onFirstFrameRendered.invoke()
            true
        }
        else -> false
    }

    /**
     * Called when an error occurs during playback: reported like a setup failure, and handled.
     */
    private fun onMediaError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        onError.invoke("VideoError")
        return true
    }


    /**
     * Called when the media playback is complete.
     */
    private fun onCompletion(mp: MediaPlayer?) {
        notifyCompletion()
        // Completion is reported before a loop restarts, so each pass emits Completed and then
        // Playing.
        if (looping) startPlayback()
    }

    /**
     * Initiates a coroutine to regularly poll the playback position and report progress.
     */
    private fun startPositionPolling() {
        job?.cancel()
        if (onProgress != null) {
            job = scope.launch {
                // The loop has no delay of its own. pollPosition waits 200 ms until the position
                // passes 0, then 500 ms.
                while (true) {
                    pollPosition()
                }
            }
        }
    }

    /**
     * Cancels the position polling coroutine.
     */
    private fun stopPositionPolling() {
        job?.cancel()
        job = null
    }

    /**
     * Notifies that playback has completed.
     */
    private fun notifyCompletion() {
        mediaPlayer?.let {
            val duration = getMediaDuration()
            onProgress?.invoke(PlaybackProgress(duration, duration))
            onPlayerStateChanged.invoke(PlaybackState.Completed)
        }
    }

    /**
     * Polls the current playback position and reports progress.
     */
    private suspend fun pollPosition() {
        // Read before the null check. It is 0 when there is no player or the read throws.
        val position = getPlaybackPosition()
        mediaPlayer?.let {
            onProgress?.invoke(
                PlaybackProgress(
                    position = position,
                    duration = getMediaDuration()
                )
            )
        }
        // Poll less often once playback has actually started
        val delayMillis = if (position > 0L) {
            500L
        } else {
            200L
        }
        delay(delayMillis)
    }

    /**
     * @return The current playback position in milliseconds.
     */
    fun getPlaybackPosition(): Long =
        runCatching { (mediaPlayer?.currentPosition ?: 0).toLong() }.getOrElse { 0 }

    /**
     * @return The total duration of the media in milliseconds.
     */
    fun getMediaDuration(): Long =
        runCatching { (mediaPlayer?.duration ?: 0).toLong() }.getOrElse { 0L }

    /**
     * Starts video playback.
     */
    fun startPlayback() {
        runCatching {
            mediaPlayer?.let {
                // start() is skipped when already playing, so repeated calls do not restart.
                if (!it.isPlaying) it.start()
            } ?: start() // not prepared yet: the VideoView starts the file once it is
            onPlayerStateChanged.invoke(PlaybackState.Playing)
            startPositionPolling()
        }
    }

    /**
     * Releases various resources used by the player.
     */
    fun releasePlayer() {
        runCatching {
            stopPositionPolling()
            stopPlayback()
            mediaPlayer?.release()
            mediaPlayer = null
        }
    }

    override fun pause() {
        runCatching {
            mediaPlayer?.let {
                if (it.isPlaying) {
                    it.pause()
                    onPlayerStateChanged.invoke(PlaybackState.Paused(getPlaybackPosition()))
                    // Polling stops only on an actual pause. Calling this when not playing changes
                    // nothing and reports nothing.
                    stopPositionPolling()
                }
            }
        }
    }

    override fun seekTo(msec: Int) {
        runCatching {
            // Saved even when mediaPlayer is null, so onPrepared can apply it later.
            seekPosition = msec
            mediaPlayer?.seekTo(msec)
        }
    }

    fun setMute(isEnabled: Boolean) {
        // isEnabled true means muted. The value is kept for onPrepared when no player exists yet.
        val volume = if (isEnabled) 0f else 1f
        muted = isEnabled
        mediaPlayer?.setVolume(volume, volume)
    }
}
