package app.ads.runtime

import ad.creative.config.AdResponse
import app.ads.api.RequestFactory
import diagnostics.DiagnosticReporter

/**
 * An ad's session with the ad server: its requests, trackers and assets.
 */
class AdSession(
    val requestFactory: RequestFactory,
    val diagnosticReporter: DiagnosticReporter,
) {
    suspend fun prepare(ad: AdResponse) = requestFactory.prepareAssets(ad)
}
