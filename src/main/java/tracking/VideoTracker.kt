package tracking

import ad.creative.config.PlaybackProgress

/**
 * Fires a video's trackers as it plays: [onProgress] for each position report, [setMuted] for the
 * mute flag, [setPlayRequested] for the user's play intent.
 */
interface VideoTracker {
    fun onProgress(progress: PlaybackProgress)

    fun setMuted(muted: Boolean)

    fun setPlayRequested(playRequested: Boolean)
}
