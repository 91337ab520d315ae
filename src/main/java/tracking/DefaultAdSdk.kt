package tracking

import ad.creative.config.ClickThroughConfig
import app.ad.session.ClickData
import repository.EventReporter

/**
 * A native ad's trackers: the impression once, as for a fullscreen ad, and the click trackers of
 * a tracked click.
 */
class DefaultAdSdk(reporter: EventReporter) : DefaultMediaQueue(reporter) {
    override fun trackClick(link: ClickThroughConfig, clickData: ClickData) {
        if (clickData.trackingEnabled) reporter.send(link.clickTrackings)
    }
}
