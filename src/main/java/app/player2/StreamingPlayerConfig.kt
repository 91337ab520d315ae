/*
 * Bundles one video's URL, display options and the callbacks for first frame, state changes and
 * errors.
 */
package app.player2

import playback.PlaybackState


data class StreamingPlayerConfig(
    val videoUrl: String,
    val loopPlayback: Boolean,
    val enableZoomMode: Boolean,
    val onFirstFrameRendered: () -> Unit,
    val onPlayerStateChanged: (PlaybackState) -> Unit,
    val onError: (String) -> Unit,
)
