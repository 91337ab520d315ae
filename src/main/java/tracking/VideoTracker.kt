package tracking

import ad.creative.config.PlaybackProgress

/**
 * Fires a video's trackers as it plays: [onProgress] for each position report, [setPlaying] for the
 * mute flag, [setReady] for the user's play intent.
 */
interface VideoTracker {
    fun onProgress(progress: PlaybackProgress)

    fun setPlaying(playing: Boolean)

    fun setReady(ready: Boolean)
}
