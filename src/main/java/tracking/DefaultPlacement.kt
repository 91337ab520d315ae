package tracking

import ad.creative.config.PlaybackProgress
import model.TrackingModel

/**
 * A video's VAST trackers: creativeView on the first report, time and percentage trackers as
 * playback passes them (each once), complete at the end.
 */
class DefaultPlacement(
    private val assetUri: String,
    private val tracking: TrackingModel,
    private val bus: EventBus,
) : VideoTracker {
    private val fired = mutableSetOf<String>()
    private var started = false
    private var completed = false

    @Synchronized
    override fun onProgress(progress: PlaybackProgress) {
        if (!started) {
            started = true
            tracking.creativeView.forEach(::fire)
        }
        tracking.absoluteTracking.filter { progress.position >= it.time }.forEach { fire(it.url) }
        if (progress.duration > 0L) {
            val percent = progress.position * 100 / progress.duration
            tracking.percentTracking.filter { percent >= it.value }.forEach { fire(it.url) }
            if (!completed && progress.position >= progress.duration) {
                completed = true
                tracking.complete.forEach(::fire)
            }
        }
    }

    // The model holds no mute or pause trackers.
    override fun setMuted(muted: Boolean) = Unit

    override fun setPlayRequested(playRequested: Boolean) = Unit

    private fun fire(url: String) {
        if (fired.add(url)) bus.post(url)
    }
}
