package playback

/**
 * What a video player reports: playing, paused at a position, or played to its end. [None] is the
 * state before any report.
 */
sealed class PlaybackState {
    object None : PlaybackState()

    object Playing : PlaybackState()

    object Completed : PlaybackState()

    data class Paused(val position: Long) : PlaybackState()
}
