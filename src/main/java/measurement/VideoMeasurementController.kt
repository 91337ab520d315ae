/*
 * Extends the shared measurement session with video media events. Click, mute and play-intent
 * changes each log a named event. Playback progress logs every quartile it reaches, once and in
 * order.
 */
package measurement

import ad.creative.config.PlaybackProgress
import diagnostics.DiagnosticReporter
import imaging.AdContainerSizing
import imaging.AdImageLoader
import tracking.MeasurementController

/**
 * The measurement session of a native video: besides the display session's work it follows the
 * media events (quartiles, pause/resume, volume, click).
 */
class VideoMeasurementController(
    sizing: AdContainerSizing,
    tracking: List<*>,
    diagnosticReporter: DiagnosticReporter,
) : MeasurementController(AdImageLoader(sizing.scriptLoader), tracking, diagnosticReporter) {
    /**
     * Index in QUARTILES of the last logged event; -1 until start is logged.
     */
    private var quartile = -1

    override fun sessionType(): String = "native_video"

    fun onMainClick() = log("click")

    fun setMuted(muted: Boolean) = log(if (muted) "muted" else "unmuted")

    fun setPlayRequested(playRequested: Boolean) = log(if (playRequested) "resume" else "pause")

    fun onProgress(progress: PlaybackProgress) {
        // Progress 0.6 gives 2, so a first report logs start, firstQuartile and midpoint; the cap
        // keeps complete as the last event.
        val reached = (progress.value * 4).toInt().coerceAtMost(4)
        while (quartile < reached) {
            quartile++
            log(QUARTILES[quartile])
        }
    }

    private companion object {
        val QUARTILES = listOf("start", "firstQuartile", "midpoint", "thirdQuartile", "complete")
    }
}
