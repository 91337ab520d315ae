/*
 * Declares one factory method, and every callback is fixed when the player is built; only
 * onPosition may be null.
 */
package app.streaming

import ad.creative.config.PlaybackProgress
import playback.PlaybackState

/**
 * Builds a [StreamingPlayer] for a video URL with its callbacks.
 */
interface StreamingPlayerFactory {
    fun create(
        videoUrl: String,
        loopPlayback: Boolean,
        enableZoomMode: Boolean,
        onFirstFrameRendered: () -> Unit,
        onPlayerStateChanged: (PlaybackState) -> Unit,
        onBufferingUpdate: (Double) -> Unit,
        onPosition: ((PlaybackProgress) -> Unit)?,
        onError: (String) -> Unit,
    ): StreamingPlayer
}
