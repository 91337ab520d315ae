package app.ads.sdk

import android.app.Activity
import di.AppComponentHolder
import display.AdView
import display.BannerView
import io.adn.sdk.publisher.AdnAdPlacement

internal class AdFactory : AdViewFactory {

    /**
     * Placement is set to NATIVE before createBidFetcher runs, because the fetcher and the view
     * receive this same environment object.
     */
    override fun createBannerView(activity: Activity): BannerView {
        val loader = AppComponentHolder.instance.get()
        val currentEnv = loader.getEnvironment()
            .also { it.setPlacement(AdnAdPlacement.NATIVE) }

        return BannerView(
            activity = activity,
            factory = loader.createBidFetcher(loader.getBidFetcherRepository(), currentEnv),
            tracker = loader.getTracker(loader.getRequestBuilder()),
            logger = loader.createNativeAdLoader(loader.getRequestBuilder()),
            adEnvironment = currentEnv,
        )
    }

    override fun createAdView(
        activity: Activity,
        placement: AdnAdPlacement,
    ): AdView {
        val loader = AppComponentHolder.instance.get()
        // The requested placement is applied before the fetcher and reporter are built, since both
        // receive this environment.
        val currentEnv = loader.getEnvironment()
            .also { it.setPlacement(placement) }

        return AdView(
            activity = activity,
            placement = placement,
            factory = loader.createBidFetcher(loader.getBidFetcherRepository(), currentEnv),
            logger = loader.getReporter(loader.getDataSource(), currentEnv),
            adEnvironment = currentEnv,
        )
    }
}
