package app.streaming

import android.view.View

/**
 * A player for a remote video; [view] is what the UI shows.
 */
interface StreamingPlayer {
    fun setMuted(muted: Boolean)

    fun view(): View

    fun play()

    fun pause()

    fun release()

    fun seekTo(positionMs: Long)
}
