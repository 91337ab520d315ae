package app.player2

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import kotlin.math.round

/**
 * Reports buffering progress during video playback.
 * Reports the video's current position in seconds (rounded to nearest 0.1s)
 * when the player transitions to a buffering state (STATE_BUFFERING).
 */
class BufferingReporter(
    private val onBufferingUpdate: (Double) -> Unit,
) {
    /**
     * Cleared on every non-buffering state, so each separate buffering episode is reported at most
     * once.
     */
    private var hasReportedBuffering = false

    fun reportBufferingProgress(
        player: ExoPlayer,
        playbackState: Int,
        previousState: Int? = null,
        isLoading: Boolean? = null,
    ) {
        // Any exception from the player or the callback is swallowed, so it never reaches the
        // caller.
        try {
            // Only report on STATE_BUFFERING
            if (playbackState != Player.STATE_BUFFERING) {
                hasReportedBuffering = false
                return
            }

            // Avoid reporting multiple times for the same buffering event
            if (hasReportedBuffering) return

            val positionMs = player.currentPosition
            val bufferedMs = player.bufferedPosition
            // Example: position 4,200 ms and buffered 4,800 ms leave 600 ms, which is under the
            // 1,000 ms threshold.
            val remaining = bufferedMs - positionMs

            // Check buffering conditions:
            // 1. playWhenReady is true (user wants to play)
            // 2. Less than 1 second remaining in buffer
            // 3. Either isLoading is true, OR the previous state is unknown or not buffering
            // 4. Either position > 0, OR the previous state was ready
            val shouldReportBuffering =
                player.playWhenReady &&
                    remaining < 1000 &&
                    (isLoading == true || previousState == null || previousState != Player.STATE_BUFFERING) &&
                    (positionMs > 0 || previousState == Player.STATE_READY)

            // Rounding example: 12,345 ms gives round(123.45) / 10 = 12.3 s.
            if (shouldReportBuffering) {
                // Round to nearest 0.1 second
                val bufferingTime = round(positionMs / 1000.0 * 10) / 10

                // Mark that we've reported this buffering event
                hasReportedBuffering = true

                onBufferingUpdate(bufferingTime)
            }
        } catch (e: Throwable) {
            // Failures while reporting are ignored
        }
    }
}
