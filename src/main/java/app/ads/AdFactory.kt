/*
 * Assembles the publisher-facing ad units. Each call creates a new reporter and sets its placement
 * before any component receives it, so the fetcher, the loaders and the ad unit all report into
 * one instance carrying that placement.
 */
package app.ads

import android.app.Activity
import app.ads.locator.ServiceLocator
import display.AdView
import display.BannerView
import io.adn.sdk.publisher.AdnAdPlacement

/**
 * Factory creating client-facing ad component instances.
 */
internal class AdFactory : app.ads.sdk.AdViewFactory {
    override fun createBannerView(activity: Activity): BannerView {
        val services = ServiceLocator.getComponent()
        val reporter = services.getEnvironment()
        // Native units always use the NATIVE placement; the caller has no choice here.
        reporter.setPlacement(AdnAdPlacement.NATIVE)
        return BannerView(
            activity,
            services.createAdSession(services.getRequestFactory(), reporter),
            services.createAdRenderer(services.getSessionManager()),
            services.createAdLoader(services.getSessionManager()),
            reporter,
        )
    }

    override fun createAdView(
        activity: Activity,
        placement: AdnAdPlacement,
    ): AdView {
        val services = ServiceLocator.getComponent()
        val reporter = services.getEnvironment()
        reporter.setPlacement(placement)
        // Placement units get an interstitial loader backed by the rendering ad loader, whereas
        // native units get banner and native loaders.
        return AdView(
            activity,
            placement,
            services.createAdSession(services.getRequestFactory(), reporter),
            services.createAdRequest(services.getViewport(), reporter),
            reporter,
        )
    }
}
