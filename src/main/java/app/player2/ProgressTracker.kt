/*
 * Polls a player every 500 ms on a coroutine and passes its position and duration to the callback;
 * when there is no callback, nothing is launched.
 */
package app.player2

import ad.creative.config.PlaybackProgress
import com.google.android.exoplayer2.ExoPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Tracks player progress at regular intervals and reports via callback.
 */
class ProgressTracker(
    private val onPosition: ((PlaybackProgress) -> Unit)?,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main),
) {
    private var job: Job? = null

    fun start(player: ExoPlayer) {
        // Cancels any earlier loop first, so repeated start calls never leave two loops running.
        stop()
        onPosition?.let { callback ->
            job =
                scope.launch {
                    while (true) {
                        delay(500)
                        callback(PlaybackProgress(player.currentPosition, player.duration))
                    }
                }
        }
    }

    fun stop() {
        job?.cancel()
        job = null
    }

    fun reportDuration(player: ExoPlayer) {
        // Sends the duration as both position and total, so the receiver sees progress at the very
        // end.
        player.duration.let { dur -> onPosition?.invoke(PlaybackProgress(dur, dur)) }
    }
}
