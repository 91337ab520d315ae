/*
 * Assembles the publisher-facing ad units. Each call creates a new reporter and sets its placement
 * before any component receives it, so the fetcher, the loaders and the ad unit all report into
 * one instance carrying that placement.
 */
package app.ads

import android.app.Activity
import app.adunits.NativeAdUnit
import app.adunits.PlacementAdUnit
import app.di.Services
import io.adn.sdk.publisher.AdnAdPlacement

/**
 * Factory creating client-facing ad component instances.
 */
internal class AdFactory : AdFactorySource {
    override fun createNativeAd(activity: Activity): NativeAdUnit {
        val services = Services.get()
        val reporter = services.createReporter()
        // Native units always use the NATIVE placement; the caller has no choice here.
        reporter.setPlacement(AdnAdPlacement.NATIVE)
        return NativeAdUnit(
            activity,
            services.createAdFetcher(services.bidFetcherRepository(), reporter),
            services.createBannerLoader(services.adLoader()),
            services.createNativeLoader(services.adLoader()),
            reporter,
        )
    }

    override fun createAd(
        activity: Activity,
        placement: AdnAdPlacement,
    ): PlacementAdUnit {
        val services = Services.get()
        val reporter = services.createReporter()
        reporter.setPlacement(placement)
        // Placement units get an interstitial loader backed by the rendering ad loader, whereas
        // native units get banner and native loaders.
        return PlacementAdUnit(
            activity,
            placement,
            services.createAdFetcher(services.bidFetcherRepository(), reporter),
            services.createInterstitialLoader(services.renderingAdLoader(), reporter),
            reporter,
        )
    }
}
