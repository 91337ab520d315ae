/*
 * Turns an ad response or a browser ad into presenter objects for an Activity. For an ad response,
 * each bid is dispatched by subtype to a builder that creates the bid's own state flow, a per-bid
 * context and a presenter. For a browser ad, the optional creative is wrapped in a URL or HTML
 * asset with its metrics. Loaders, the UI scope and script loaders are fetched from Services at
 * call time, and the caller's diagnostic reporter is passed unchanged through every layer, so all
 * objects built for one ad report into it.
 */
package app.ads

import android.app.Activity
import app.browser.BrowserAdPresenter
import app.browser.BrowserAsset
import app.browser.HtmlBrowserAsset
import app.browser.UrlBrowserAsset
import app.components.BidContext
import app.data.BidMetadata
import app.device.ActivityProvider
import app.di.Services
import app.diagnostics.DiagnosticReporter
import app.measurement.MeasurementSettings
import app.metrics.HtmlMetrics
import app.metrics.UrlMetrics
import app.model.AdContent
import app.model.AdResponse
import app.model.Bid
import app.model.BidFormats
import app.model.BrowserAd
import app.presenter.AdPresenter
import app.presenter.BidPresenterContext
import app.presenter.DisplayBidPresenter
import app.presenter.NativeBidPresenter
import app.presenter.VideoBidPresenter
import app.state.BidStates
import app.web.HtmlMetricsFetcher
import app.web.UrlMetricsFetcher
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowserLauncher
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Factory producing the rendering objects (bid contexts/bids, browser ad, presenter).
 *
 * Builds the bids for an ad response — [createBidResponses] fans out to the [createVideoBid],
 * [createDisplayBid] and [createNativeBid] constructors, with [createAssetBundle] delegating to
 * the [createUrlAsset]/[createHtmlAsset] constructors. Shared infrastructure is obtained from
 * [Services].
 */
internal class AdRendererFactory : AdRendererProvider {

    /**
     * The asset bundle is null when the ad has no asset, and BrowserAdPresenter receives that null
     * as is; the launcher is likewise optional and forwarded unchanged.
     */
    override fun createBrowserAd(
        activity: Activity,
        ad: BrowserAd,
        launcher: AdnInAppBrowserLauncher?,
        diagnosticReporter: DiagnosticReporter,
    ): BrowserAdPresenter {
        val services = Services.get()
        val assetPipeline = services.createAssetPipeline(diagnosticReporter)

        return BrowserAdPresenter(
            activity,
            ad,
            createAssetBundle(ad.asset, ad.trackers, diagnosticReporter),
            assetPipeline,
            ActivityProvider(activity),
            launcher,
            diagnosticReporter,
        )
    }

    /**
     * A single BidContext built from the auction settings is shared by every bid presenter in the
     * response, while each bid still gets its own state flow.
     */
    override fun createAdPresenter(
        activity: Activity,
        ad: AdResponse,
        diagnosticReporter: DiagnosticReporter,
    ): AdPresenter {
        val services = Services.get()
        val bidContext = BidContext(services.auctionSettings())
        val renderer = services.createTracker(diagnosticReporter)

        return AdPresenter(
            ad,
            createBidResponses(ad.bids, bidContext, diagnosticReporter),
            ActivityProvider(activity),
            diagnosticReporter,
            renderer,
        )
    }

    /**
     * Keeps input order and length: three bids yield three presenters in the same positions. The
     * when has no else branch, so Bid is sealed with exactly these three subtypes; adding a
     * subtype stops this expression from compiling until a branch is added here.
     */
    private fun createBidResponses(
        bids: List<Bid>,
        bidContext: BidContext,
        diagnosticReporter: DiagnosticReporter,
    ): List<*> = bids.map { bid ->
        when (bid) {
            is Bid.Video -> createVideoBid(bid, bidContext, diagnosticReporter)
            is Bid.Display -> createDisplayBid(bid, bidContext, diagnosticReporter)
            is Bid.Native -> createNativeBid(bid, bidContext, diagnosticReporter)
        }
    }

    private fun createVideoBid(
        videoAd: Bid.Video,
        bidContext: BidContext,
        diagnosticReporter: DiagnosticReporter,
    ): VideoBidPresenter {
        // The same flow instance goes into both the per-bid context and the presenter, so a state
        // change made through one is seen by the other.
        val auctionResult = MutableStateFlow(BidStates.videoState(videoAd))
        val adBidContext = createBidContext(videoAd, bidContext, diagnosticReporter, auctionResult)

        // Besides the per-bid context, the video presenter also takes the bid itself and the
        // shared BidContext directly.
        return VideoBidPresenter(
            videoAd,
            bidContext,
            adBidContext,
            auctionResult,
        )
    }

    private fun createDisplayBid(
        displayAd: Bid.Display,
        bidContext: BidContext,
        diagnosticReporter: DiagnosticReporter,
    ): DisplayBidPresenter {
        val auctionResult = MutableStateFlow(BidStates.displayState(displayAd))
        val adBidContext = createBidContext(displayAd, bidContext, diagnosticReporter, auctionResult)

        // The display presenter is built only from the per-bid context and the state flow; the bid
        // reaches it through the context.
        return DisplayBidPresenter(
            adBidContext,
            auctionResult,
        )
    }

    private fun createNativeBid(
        nativeAd: Bid.Native,
        bidContext: BidContext,
        diagnosticReporter: DiagnosticReporter,
    ): NativeBidPresenter {
        val services = Services.get()
        val auctionResult = MutableStateFlow(BidStates.nativeState(nativeAd))
        val adBidContext = createBidContext(nativeAd, bidContext, diagnosticReporter, auctionResult)
        // Native creatives load through their own asset loader, keyed by the bid's asset URI and
        // tracking, rather than through a browser asset.
        val tracker = services.createAssetLoader(
            assetUri = nativeAd.assetUri,
            tracking = nativeAd.tracking,
            diagnosticReporter = diagnosticReporter,
        )

        return NativeBidPresenter(
            nativeAd,
            services.uiScope(),
            tracker,
            adBidContext,
            auctionResult,
        )
    }

    /**
     * A null creative yields a null bundle rather than an error. The tracking list passed here
     * feeds only the metrics object in both branches.
     */
    private fun createAssetBundle(
        creative: AdContent.Asset?,
        tracking: List<*>,
        diagnosticReporter: DiagnosticReporter,
    ): BrowserAsset? = when (creative) {
        is AdContent.Asset.Url -> createUrlAsset(creative, tracking, diagnosticReporter)
        is AdContent.Asset.Html -> createHtmlAsset(creative, tracking, diagnosticReporter)
        null -> null
    }

    private fun createHtmlAsset(
        asset: AdContent.Asset.Html,
        tracking: List<*>,
        diagnosticReporter: DiagnosticReporter,
    ): HtmlBrowserAsset {
        val services = Services.get()
        // HTML assets get no asset loader; only a metrics fetcher built on the shared script
        // loader is attached.
        val metricsFetcher = HtmlMetricsFetcher(services.scriptLoader())
        val metrics = HtmlMetrics(metricsFetcher, tracking, diagnosticReporter)

        return HtmlBrowserAsset(
            asset,
            metrics,
            diagnosticReporter,
        )
    }

    private fun createUrlAsset(
        asset: AdContent.Asset.Url,
        tracking: List<*>,
        diagnosticReporter: DiagnosticReporter,
    ): UrlBrowserAsset {
        val services = Services.get()
        // A new MeasurementSettings with constant arguments is built for every URL asset.
        val compression = MeasurementSettings(false, 0.0F)
        val metricsFetcher = UrlMetricsFetcher(services.scriptLoader(), compression)
        val metrics = UrlMetrics(metricsFetcher, tracking, diagnosticReporter)
        // Two tracking sources meet here: the metrics use the ad-level list passed in, while the
        // loader uses the asset's own tracking.
        val fetcher = services.createAssetLoader(
            assetUri = asset.url,
            tracking = asset.tracking,
            diagnosticReporter = diagnosticReporter,
        )

        return UrlBrowserAsset(
            asset,
            services.uiScope(),
            fetcher,
            metrics,
            diagnosticReporter,
        )
    }

    /**
     * The metadata combines the bid id, the format BidFormats reports for the bid and the origin
     * of the bid's configured source; auctionResult is the same flow the caller hands to its
     * presenter.
     */
    private fun createBidContext(
        bid: Bid,
        bidContext: BidContext,
        diagnosticReporter: DiagnosticReporter,
        auctionResult: MutableStateFlow<*>,
    ): BidPresenterContext {
        val bidMetadata = BidMetadata(
            bid.id,
            BidFormats.formatOf(bid),
            bid.config.source.origin,
        )

        return BidPresenterContext(
            bid,
            bidContext,
            diagnosticReporter,
            auctionResult,
            bidMetadata,
        )
    }
}
