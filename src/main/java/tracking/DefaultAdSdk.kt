package tracking

import ad.creative.config.ClickThroughConfig
import app.ad.session.ClickData
import repository.EventReporter
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A native ad's trackers: the impression once and the click trackers.
 */
class DefaultAdSdk(private val reporter: EventReporter) : AdTracker {
    private val impressionSent = AtomicBoolean(false)

    override fun isCloseAllowed(impressionTrackers: List<String>): Boolean {
        if (!impressionSent.compareAndSet(false, true)) return false
        reporter.send(impressionTrackers)
        return true
    }

    override fun trackClick(link: ClickThroughConfig, clickData: ClickData) {
        if (clickData.trackingEnabled) reporter.send(link.clickTrackings)
    }

    override fun trackSceneMetrics(trackingUrls: List<String>, metrics: Map<String, Any?>) {
        reporter.send(trackingUrls)
    }
}
