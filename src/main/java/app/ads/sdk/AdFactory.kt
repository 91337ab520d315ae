package app.ads.sdk

import android.app.Activity
import app.ads.locator.ServiceLocator
import display.AdView
import display.BannerView
import io.adn.sdk.publisher.AdnAdPlacement

internal class AdFactory : AdViewFactory {

    /**
     * Placement is set to NATIVE before createBidFetcher runs, because the fetcher and the view
     * receive this same environment object.
     */
    override fun createBannerView(activity: Activity): BannerView {
        val loader = ServiceLocator.getComponent()
        val currentEnv = loader.getEnvironment()
            .also { it.setPlacement(AdnAdPlacement.NATIVE) }

        return BannerView(
            activity = activity,
            factory = loader.createAdSession(loader.getRequestFactory(), currentEnv),
            tracker = loader.createAdRenderer(loader.getSessionManager()),
            logger = loader.createAdLoader(loader.getSessionManager()),
            adEnvironment = currentEnv,
        )
    }

    override fun createAdView(
        activity: Activity,
        placement: AdnAdPlacement,
    ): AdView {
        val loader = ServiceLocator.getComponent()
        // The requested placement is applied before the fetcher and reporter are built, since both
        // receive this environment.
        val currentEnv = loader.getEnvironment()
            .also { it.setPlacement(placement) }

        return AdView(
            activity = activity,
            placement = placement,
            factory = loader.createAdSession(loader.getRequestFactory(), currentEnv),
            logger = loader.createAdRequest(loader.getViewport(), currentEnv),
            adEnvironment = currentEnv,
        )
    }
}
