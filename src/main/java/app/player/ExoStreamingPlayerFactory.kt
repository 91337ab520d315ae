/*
 * Turns the create arguments into a StreamingPlayerConfig and a ready ExoStreamingPlayer. The two
 * factories are held once and shared by every player it makes, while each create call gets its own
 * ProgressTracker and BufferingReporter.
 */
package app.player

import ad.creative.config.PlaybackProgress
import app.player2.BufferingReporter
import app.player2.ExoPlayerFactory
import app.player2.PlayerViewFactory
import app.player2.ProgressTracker
import app.player2.StreamingPlayerConfig
import app.streaming.StreamingPlayer
import app.streaming.StreamingPlayerFactory
import playback.PlaybackState

class ExoStreamingPlayerFactory(
    private val playerFactory: ExoPlayerFactory,
    private val playerViewFactory: PlayerViewFactory
) : StreamingPlayerFactory {
    /**
     * onBufferingUpdate and onPosition bypass the config and reach the player only through the
     * trackers built below; onPosition may be null.
     */
    override fun create(
        videoUrl: String,
        loopPlayback: Boolean,
        enableZoomMode: Boolean,
        onFirstFrameRendered: () -> Unit,
        onPlayerStateChanged: (PlaybackState) -> Unit,
        onBufferingUpdate: (Double) -> Unit,
        onPosition: ((PlaybackProgress) -> Unit)?,
        onError: (String) -> Unit
    ): StreamingPlayer {
        // Колбэки первого кадра, состояния и ошибок собираются в конфиг без преобразования.
        val config = StreamingPlayerConfig(
            videoUrl = videoUrl,
            loopPlayback = loopPlayback,
            enableZoomMode = enableZoomMode,
            onFirstFrameRendered = onFirstFrameRendered,
            onPlayerStateChanged = onPlayerStateChanged,
            onError = onError
        )

        // The player is set up inside its constructor, so init failures arrive through onError
        // before this returns.
        return ExoStreamingPlayer(
            config = config,
            playerFactory = playerFactory,
            playerViewFactory = playerViewFactory,
            progressTracker = ProgressTracker(onPosition),
            bufferingTracker = BufferingReporter(onBufferingUpdate)
        )
    }
}
