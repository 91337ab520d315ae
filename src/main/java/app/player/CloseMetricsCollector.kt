/*
 * Gathers one scene's timestamps, click keys and pause, resume and stop counts in mutable fields,
 * then copies them into a SceneMetrics snapshot on request.
 */
package app.player

import ad.creative.config.SceneMetrics
import app.ad.session.Visibility
import io.adn.sdk.publisher.AdnClickElement

/**
 * Records what happens to one scene between show and close; [getMetrics] is the snapshot sent to
 * the scene-close trackers.
 */
internal class CloseMetricsCollector(
    private val id: Int,
    private val type: String,
    private val timeoutMs: Long,
) {
    /**
     * Both timestamps stay null until their record call runs, and a repeated call overwrites the
     * earlier time.
     */
    private var shownAtMillis: Long? = null
    private var closedAtMillis: Long? = null
    private val clicks = mutableListOf<String>()
    private var pauseCount = 0
    private var resumeCount = 0
    private var stopCount = 0
    /**
     * Holds only the last reported visibility, not whether the scene was ever visible.
     */
    private var visible = false
    /**
     * Null means recordDismiss has not run yet; after that it holds the flag passed there.
     */
    private var autoClosed: Boolean? = null

    fun recordShow() {
        shownAtMillis = System.currentTimeMillis()
    }

    fun recordClick(element: AdnClickElement) {
        clicks += element.key
    }

    fun recordPause() {
        pauseCount++
    }

    fun recordResume() {
        resumeCount++
    }

    fun recordStop() {
        stopCount++
    }

    fun recordVisibility(visibility: Visibility) {
        visible = visibility == Visibility.Visible
    }

    fun recordDismiss(dismissed: Boolean) {
        closedAtMillis = System.currentTimeMillis()
        autoClosed = dismissed
    }

    /**
     * The click list is copied with toList, so clicks recorded later do not change a snapshot
     * already taken.
     */
    fun getMetrics(): SceneMetrics = SceneMetrics(
        id = id,
        type = type,
        timeoutMs = timeoutMs,
        shownAtMillis = shownAtMillis,
        closedAtMillis = closedAtMillis,
        clicks = clicks.toList(),
        pauseCount = pauseCount,
        resumeCount = resumeCount,
        stopCount = stopCount,
        visible = visible,
        autoClosed = autoClosed,
    )
}
