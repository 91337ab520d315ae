/*
 * Builds the two publisher-facing ad views, each wired with collaborators taken from the service
 * locator's component. A diagnostic reporter is fetched and tagged with a placement first, and
 * that same reporter is then passed both to the ad session and to the view, so both report under
 * one placement.
 */
package app.ads.sdk

import android.app.Activity
import app.ads.locator.ServiceLocator
import display.AdView
import display.BannerView
import io.adn.sdk.publisher.AdnAdPlacement

internal class AdFactory : AdViewFactory {

    override fun createBannerView(activity: Activity): BannerView {
        val component = ServiceLocator.getComponent()
        // Banner views are always tagged with the NATIVE placement; the caller cannot choose
        // another.
        val reporter = component.getDiagnosticReporter()
            .also { it.setPlacement(AdnAdPlacement.NATIVE) }

        return BannerView(
            activity = activity,
            adSession = component.createAdSession(component.getRequestFactory(), reporter),
            adRenderer = component.createAdRenderer(component.getSessionManager()),
            adLoader = component.createAdLoader(component.getSessionManager()),
            diagnosticReporter = reporter,
        )
    }

    override fun createAdView(
        activity: Activity,
        placement: AdnAdPlacement,
    ): AdView {
        val component = ServiceLocator.getComponent()
        // Unlike the banner path, the reporter here takes the caller's placement, which is also
        // passed to the view itself.
        val reporter = component.getDiagnosticReporter()
            .also { it.setPlacement(placement) }

        return AdView(
            activity = activity,
            placement = placement,
            adSession = component.createAdSession(component.getRequestFactory(), reporter),
            adRequest = component.createAdRequest(component.getViewport(), reporter),
            diagnosticReporter = reporter,
        )
    }
}
