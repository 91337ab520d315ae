package app.ads.runtime

import ad.creative.config.AdResponse
import app.ads.api.Viewport
import diagnostics.DiagnosticReporter
import io.adn.sdk.publisher.AdnAdPlacement

/**
 * A fullscreen ad's request, fetched through the Viewport.
 */
class AdRequest(
    val viewport: Viewport,
    val diagnosticReporter: DiagnosticReporter,
) {
    suspend fun load(placement: AdnAdPlacement): AdResponse = viewport.fetch(placement)
}
