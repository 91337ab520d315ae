/*
 * Flattens VAST linear tracking into one list of time-offset URLs and one list of percentage URLs.
 * creativeView URLs go in at time 0, progress events are split by their offset kind, and the
 * quartile groups get fixed percentages. The complete, closeLinear and skip lists pass through
 * unchanged.
 */
package ads

import model.AbsoluteTracking
import ad.creative.config.Offset
import model.PercentTracking
import model.TrackingModel
import ad.creative.config.VastLinearTracking

internal fun toTrackingModel(tracking: VastLinearTracking): TrackingModel {
    val absolute = mutableListOf<AbsoluteTracking>().also { out ->
        out.addAll(
            tracking.creativeView.map { AbsoluteTracking(url = it, time = 0L) }
        )
    }
    val percent = mutableListOf<PercentTracking>()
    tracking.progress.forEach { progress ->
        when (val offset = progress.offset()) {
            is Offset.Absolute -> absolute.add(AbsoluteTracking(progress.url(), offset.value))
            is Offset.Percent -> percent.add(PercentTracking(progress.url(), offset.value))
        }
    }
    // VAST quartiles: start at 0%, firstQuartile 25%, midpoint 50%, thirdQuartile 75%.
    val valuesToIterate = listOf(
        tracking.start to 0,
        tracking.firstQuartile to 25,
        tracking.midpoint to 50,
        tracking.thirdQuartile to 75,
    )
    for ((group, value) in valuesToIterate) {
        percent.addAll(group.map { PercentTracking(it, value) })
    }
    // Both lists are sorted by URL text, not by time. The sort is stable, so entries with the same
    // URL keep their insertion order.
    return TrackingModel(
        creativeView = tracking.creativeView,
        complete = tracking.complete,
        closeLinear = tracking.closeLinear,
        skip = tracking.skip,
        absoluteTracking = absolute.sortedBy { it.url },
        percentTracking = percent.sortedBy { it.url },
    )
}
