/*
 * Forwards an ad's tracker URLs to the event reporter. Impression trackers go at most once per
 * instance and click trackers on every click. Scene metrics are appended to each tracking URL as
 * query parameters.
 */
package tracking

import ad.creative.config.ClickThroughConfig
import android.net.Uri
import app.ad.session.ClickData
import repository.EventReporter
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A fullscreen ad's trackers: the impression once, clicks (with the redirection trackers when the
 * click leads somewhere) and scene metrics as query parameters.
 */
open class DefaultMediaQueue(protected val reporter: EventReporter) : AdTracker {
    private val impressionSent = AtomicBoolean(false)

    override fun trackImpression(impressionTrackers: List<String>): Boolean {
        // compareAndSet lets exactly one caller, across threads, flip the flag and send; every
        // later call returns false without sending.
        if (!impressionSent.compareAndSet(false, true)) return false
        reporter.send(impressionTrackers)
        return true
    }

    override fun trackClick(link: ClickThroughConfig, clickData: ClickData) {
        reporter.send(link.clickTrackings)
        // Redirection trackers are sent only for a Basic link that has a destination URL.
        if (link is ClickThroughConfig.Basic && link.url != null) {
            reporter.send(link.redirectionTracking)
        }
    }

    override fun trackSceneMetrics(trackingUrls: List<String>, metrics: Map<String, Any?>) {
        reporter.send(trackingUrls.map { url -> withParams(url, metrics) })
    }

    private fun withParams(url: String, params: Map<String, Any?>): String =
        Uri.parse(url).buildUpon().apply {
            // Null metric values are skipped and others use toString, so {"t": 3, "m": null} turns
            // .../px into .../px?t=3.
            params.forEach { (key, value) -> if (value != null) appendQueryParameter(key, value.toString()) }
        }.build().toString()
}
