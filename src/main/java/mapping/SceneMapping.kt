package mapping

import ad.creative.config.SceneMetrics
import android.app.Activity
import android.content.pm.ActivityInfo
import model.Orientation

/**
 * The activity orientation for the ad's; without one, the host activity's stays.
 */
internal fun resolveOrientation(activity: Activity, orientation: Orientation?): Int = when (orientation) {
    Orientation.Portrait -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    Orientation.Landscape -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    null -> activity.requestedOrientation
}

/**
 * The metrics as the scene-close trackers receive them (query parameters).
 */
internal fun SceneMetrics.toMap(): Map<String, Any?> = mapOf(
    "scene_index" to id,
    "scene_type" to type,
    "timeout_ms" to timeoutMs,
    "shown_at" to shownAtMillis,
    "closed_at" to closedAtMillis,
    "clicks" to clicks.joinToString("|"),
    "pause_count" to pauseCount,
    "resume_count" to resumeCount,
    "stop_count" to stopCount,
    "visible" to visible,
    "auto_closed" to autoClosed,
)
