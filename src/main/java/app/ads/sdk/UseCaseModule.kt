/*
 * Builds the ad units' runtime parts on demand: each call returns a new instance, and nothing is
 * cached or shared between calls. Sessions and requests take the request factory or viewport
 * together with the diagnostic reporter, while loaders and renderers take the session manager,
 * each passed straight to the constructor.
 */
package app.ads.sdk

import app.ads.api.RequestFactory
import app.ads.api.SessionManager
import app.ads.api.Viewport
import app.ads.runtime.AdEngine
import app.ads.runtime.AdLoader
import app.ads.runtime.AdRenderer
import app.ads.runtime.AdRequest
import app.ads.runtime.AdSdk
import app.ads.runtime.AdSession
import app.ads.runtime.PlacementView
import diagnostics.DiagnosticReporter
import io.adn.sdk.publisher.AdnAdPlacement

/**
 * Creates the parts of the ad units; AdFactory hands them to each new ad.
 */
internal class UseCaseModule : AdComponents {
    override fun createPlacementView(placement: AdnAdPlacement): PlacementView = PlacementView()

    override fun getAdEngine(): AdEngine = AdEngine()

    /**
     * The session's prepare hands straight to requestFactory.prepareAssets, so asset downloads go
     * through the factory given here.
     */
    override fun createAdSession(requestFactory: RequestFactory, diagnosticReporter: DiagnosticReporter): AdSession =
        AdSession(requestFactory, diagnosticReporter)

    override fun createAdRequest(viewport: Viewport, diagnosticReporter: DiagnosticReporter): AdRequest =
        AdRequest(viewport, diagnosticReporter)

    override fun getAdSdk(): AdSdk = AdSdk()

    override fun createAdLoader(sessionManager: SessionManager): AdLoader = AdLoader(sessionManager)

    override fun createAdRenderer(sessionManager: SessionManager): AdRenderer = AdRenderer(sessionManager)
}
