package model

/**
 * A video's VAST trackers: event lists, and trackers fired at a time (ms) or a played percentage.
 */
data class TrackingModel(
    val creativeView: List<String>,
    val complete: List<String>,
    val closeLinear: List<String>,
    val skip: List<String>,
    val absoluteTracking: List<AbsoluteTracking>,
    val percentTracking: List<PercentTracking>,
)

data class AbsoluteTracking(val url: String, val time: Long)

data class PercentTracking(val url: String, val value: Int)
