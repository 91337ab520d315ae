/*
 * Builds the per-session and per-request ad-pipeline objects, pulling shared dependencies from
 * Services.get() on every call instead of holding them. Each public create method assembles one
 * top-level component from collaborators the private helpers construct anew, so nothing is cached
 * between calls and two sessions never share a tracker, registry or device-info object built here.
 * A diagnostic reporter is created once per request or session and threaded into every
 * collaborator that reports, so their events land in the same reporter.
 */
package app.ads

import app.components.AdRenderer
import app.components.AdRequestHandler
import app.components.AdSession
import app.components.BannerLoader
import app.components.BidFetcher
import app.components.DeviceInfo
import app.components.EventTracker
import app.components.InterstitialLoader
import app.components.NativeLoader
import app.components.OmidTracker
import app.components.SessionConfig
import app.components.TrackingRegistry
import app.components.VideoTracker
import app.di.Services
import app.diagnostics.DiagnosticReporter
import app.repository.AdLoader
import app.repository.BidFetcherRepository
import app.repository.RenderingAdLoader
import app.web.WebScriptExecutor
import io.adn.sdk.publisher.AdnAdPlacement

/**
 * Factory producing the leaf-level session and ad-pipeline components.
 *
 * Shared infrastructure (context, OMID script loading, event listener, session services)
 * is obtained from [Services].
 */
internal class AdComponentFactory : AdComponentProvider {

    override fun createRenderer(): AdRenderer = AdRenderer(Services.get().rendererConfig())

    /**
     * Pairs a WebScriptExecutor bound to the Android context with the shared script loader and a
     * fixed script location; the reporter passed in is the one owned by the session being built.
     */
    private fun createTracker(reporter: DiagnosticReporter): OmidTracker {
        val services = Services.get()
        return OmidTracker(
            WebScriptExecutor(services.context),
            services.scriptLoader(),
            "https://framework.sdk-host.example/omid/android/1.5.2/omsdk-v1.js",
            reporter,
        )
    }

    /**
     * Combines the shared event listener with the fraud thresholds; within one session the
     * reporter is the same instance given to createTracker.
     */
    private fun createEventTracker(reporter: DiagnosticReporter): EventTracker {
        val services = Services.get()
        return EventTracker(
            services.eventListener(),
            services.fraudThresholds(),
            reporter,
        )
    }

    private fun createVideoTracker(): VideoTracker = VideoTracker(Services.get().eventListener())

    private fun createTrackingRegistry(): TrackingRegistry = TrackingRegistry(Services.get().appStateSource())

    private fun createSessionConfig(): SessionConfig {
        val services = Services.get()
        return SessionConfig(
            services.dialectProvider(),
            services.ampComplianceProvider(),
            services.identifierMapper(),
        )
    }

    private fun createDeviceInfo(): DeviceInfo = DeviceInfo(Services.get().deviceInfoSource())

    /**
     * setPlacement runs before the handler is constructed, so every report the handler makes
     * already carries the placement.
     */
    override fun createAdRequest(placement: AdnAdPlacement): AdRequestHandler {
        val services = Services.get()
        val reporter = services.createReporter()
        reporter.setPlacement(placement)
        return AdRequestHandler(placement, services.createRenderer(), services.requestConfig(), reporter)
    }

    /**
     * One reporter is created up front and handed to the OmidTracker, the EventTracker and the
     * AdSession itself, so all three report into one instance. Argument order must match the
     * AdSession constructor exactly, since some values come from this class's helpers and others
     * straight from Services.
     */
    override fun createAdSession(): AdSession {
        val services = Services.get()
        val reporter = services.createReporter()
        return AdSession(
            services.createRenderer(),
            createDeviceInfo(),
            createTrackingRegistry(),
            createTracker(reporter),
            createEventTracker(reporter),
            createSessionConfig(),
            services.sourceProvider(),
            sessionScope(),
            createVideoTracker(),
            services.getSessionConfig(),
            reporter,
        )
    }

    /**
     * The reporter comes from the caller instead of being created here, so the fetcher shares the
     * reporter its ad unit owns; AdFactory sets the placement on it before this call.
     */
    override fun createAdFetcher(
        bidFetcherRepository: BidFetcherRepository,
        diagnosticReporter: DiagnosticReporter,
    ): BidFetcher =
        BidFetcher(
            createRenderer(),
            bidFetcherRepository,
            diagnosticReporter,
        )

    override fun createNativeLoader(adLoader: AdLoader): NativeLoader = NativeLoader(adLoader)

    override fun createBannerLoader(adLoader: AdLoader): BannerLoader = BannerLoader(adLoader)

    /**
     * Unlike the native and banner loaders, the interstitial loader needs a RenderingAdLoader and
     * also receives the caller's reporter.
     */
    override fun createInterstitialLoader(
        adLoader: RenderingAdLoader,
        diagnosticReporter: DiagnosticReporter,
    ): InterstitialLoader =
        InterstitialLoader(adLoader, diagnosticReporter)
}
