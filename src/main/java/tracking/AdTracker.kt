package tracking

import ad.creative.config.ClickThroughConfig
import app.ad.session.ClickData

/**
 * Fires an ad's trackers: the impression (once), clicks and scene metrics.
 */
interface AdTracker {
    /**
     * Fires the impression trackers the first time it is asked; true only then.
     */
    fun trackImpression(impressionTrackers: List<String>): Boolean

    fun trackClick(link: ClickThroughConfig, clickData: ClickData)

    fun trackSceneMetrics(trackingUrls: List<String>, metrics: Map<String, Any?>)
}
