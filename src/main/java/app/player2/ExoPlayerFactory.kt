/*
 * Builds and prepares a player for one video URL: media is loaded progressively through a
 * cache-backed data source from the provider, buffering follows a freshly built load control, and
 * the audio attributes are built once and reused for every player. The returned player is already
 * prepared, so callers only need to attach it to a view and listen.
 */
package app.player2

import android.content.Context
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.LoadControl
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultAllocator

/**
 * Factory for creating configured ExoPlayer instances.
 */
class ExoPlayerFactory(
    private val context: Context,
    private val cacheDataSourceProvider: CacheDataSourceProvider,
) {
    // A new one for each player: a load control and its allocator serve one player only.
    private val loadControl: LoadControl
        get() = createLoadControl()

    private val audioAttributes by lazy {
        createAudioAttributes()
    }

    private fun createAudioAttributes(): AudioAttributes {
        return AudioAttributes.Builder()
            .setUsage(C.USAGE_MEDIA)
            .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
            .build()
    }

    /**
     * Keeps between 2 s and 5 s buffered, starts playback once 0.5 s is buffered, and resumes 1 s
     * into a rebuffer. Time limits take precedence over the 2 MiB byte target, so a high-bitrate
     * stream keeps loading until it reaches 2 s even past 2 MiB.
     */
    private fun createLoadControl(): DefaultLoadControl {
        return DefaultLoadControl.Builder()
            .setAllocator(DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE))
            .setBufferDurationsMs(
                2_000,
                5_000,
                500,
                1_000
            )
            .setTargetBufferBytes(2 * 1024 * 1024)
            .setPrioritizeTimeOverSizeThresholds(true)
            .build()
    }

    fun createPlayer(
        videoUrl: String,
        loopPlayback: Boolean,
        playWhenReady: Boolean = true,
    ): ExoPlayer {
        val player = ExoPlayer.Builder(context)
            .setMediaSourceFactory(
                ProgressiveMediaSource.Factory(
                    cacheDataSourceProvider.createCacheDataSourceFactory()
                )
            )
            .setLoadControl(loadControl)
            .build()

        // Configure audio attributes (don't auto-request audio focus)
        player.setAudioAttributes(audioAttributes, /* handleAudioFocus= */ false)
        // Configure player
        val mediaItem = MediaItem.fromUri(videoUrl)
        // Repeat mode and playWhenReady are set before prepare(), so the first load already knows
        // whether to loop and whether to start playing.
        player.setMediaItem(mediaItem)
        player.repeatMode = if (loopPlayback) Player.REPEAT_MODE_ONE else Player.REPEAT_MODE_OFF
        player.playWhenReady = playWhenReady
        player.prepare()

        return player
    }
}
