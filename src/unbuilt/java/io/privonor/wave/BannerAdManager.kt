/*
 * Turns an ad response into a banner WebView, stores each banner by id, and passes its impression,
 * failure and click events between the WebView, a shared event notifier and the caller's listener.
 * loadBanner creates the WebView on the UI executor. It then maps the response and stores the
 * banner on the CPU executor before reporting it loaded. The HTML is loaded only when the view is
 * attached while visible. Navigations inside the WebView count as clicks: they either open the url
 * at once or, for banners needing confirmation, wait in clickedIds until a click result arrives.
 */
package io.privonor.wave

import android.app.Activity
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import io.privonor.wave.api.ssp.service.v1.RequestAdResponse
import io.privonor.wave.sdk.banner.PrivonorBannerSize
import io.privonor.wave.threading.cpuExecutor
import io.privonor.wave.threading.uiExecutor
import java.util.concurrent.ConcurrentHashMap

@Suppress("TooManyFunctions")
internal class BannerAdManager(
    private val adEventNotifier: AdEventNotifier,
    private val omJsProvider: OmJsProvider,
    activityLifecycleNotifier: ActivityLifecycleNotifier
) {
    /**
     * Banners by id. A second load with the same id replaces the earlier entry. Both maps are
     * shared by the main and the CPU executor threads.
     */
    private val banners = ConcurrentHashMap<String, BannerAd>()

    // Ads whose click is held until a click result event arrives
    private val clickedIds = ConcurrentHashMap<String, Boolean>()

    init {
        // Registered once per manager, so this callback sees the destruction of every activity,
        // whether or not it hosted a banner.
        activityLifecycleNotifier.register(object : ActivityLifecycleCallbacks {
            override fun onActivityDestroyed(activity: Activity) {
                // Removes through the iterator, which a concurrent map allows while other threads
                // write.
                val iterator = clickedIds.iterator()
                while (iterator.hasNext()) {
                    val id = iterator.next().key
                    // A held click whose banner is no longer in banners never matches here,
                    // because the lookup yields null and null never equals a live activity.
                    if (banners[id]?.activity == activity) {
                        iterator.remove()
                    }
                }
            }
        })
    }

    fun hasBanner(id: String): Boolean {
        return banners.containsKey(id)
    }

    fun loadBanner(
        id: String,
        activity: Activity,
        size: PrivonorBannerSize,
        response: RequestAdResponse,
        listener: BannerAdListener
    ) {
        // The WebView must be created on the UI thread. The rest of the load moves to the CPU
        // executor, so listener.onLoaded is called from the CPU executor, not the UI thread.
        uiExecutor {
            val bannerWebView = WebViewFactory.createWebView(
                activity,
                BannerWebViewClient(id),
                true
            )

            bannerWebView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    // Only an attach while visible loads HTML; a view attached while hidden stays
                    // empty until a later attach finds it visible. If the CPU step below has not
                    // stored the banner yet, the lookup is null and this attach loads nothing.
                    if (bannerWebView.visibility == View.VISIBLE) {
                        cpuExecutor {
                            banners[id]?.let(::loadHtml)
                        }
                    }
                }

                override fun onViewDetachedFromWindow(v: View) {}
            })
            cpuExecutor {
                var adHtml = AdResponseMapper.adMarkup(response)
                if (AdResponseChecks.isOmEnabled(response)) {
                    // When injection fails, getOrNull yields null and the plain markup is kept, so
                    // a failed injection never stops the banner from loading.
                    adHtml = omJsProvider.injectOmJs(adHtml).getOrNull() ?: adHtml
                }

                val banner = BannerAd(
                    id = id,
                    placementId = response.placement.id,
                    bidderName = response.bid_response.bidder.name,
                    config = AdResponseMapper.auction(response),
                    bannerConfig = AdResponseMapper.experiment(response),
                    trackingTemplate = AdResponseMapper.trackingTemplates(response),
                    creative = AdResponseMapper.campaign(response),
                    session = AdResponseMapper.testUser(response),
                    konfigRegexp = AdResponseChecks.hasKonfigRegexp(response),
                    close = AdResponseMapper.closeSetting(response),
                    replay = AdResponseMapper.replaySetting(response),
                    omVendors = AdResponseMapper.omVendors(response),
                    consent = AdResponseMapper.consent(response),
                    hasOm = AdResponseChecks.isOmEnabled(response),
                    omApiVersion = AdResponseMapper.omApiVersion(response),
                    html = adHtml,
                    webView = bannerWebView,
                    activity = activity
                )
                // Stored before onLoaded is called, so an attach or click that follows onLoaded
                // finds the banner in the map.
                banners[id] = banner
                bindListener(banner, listener)
                observeEvents(banner)
                listener.onLoaded(bannerWebView)
            }
        }
    }

    /**
     * Each callback is keyed by banner.adId, so only events dispatched for this banner reach this
     * listener.
     */
    private fun bindListener(banner: BannerAd, listener: BannerAdListener) {
        adEventNotifier.observeImpression(banner.adId) {
            listener.onImpression()
        }
        adEventNotifier.observeFailure(banner.adId) {
            listener.onFailed(AdError(AdErrorReason()))
        }
        adEventNotifier.observeClick(banner.adId) {
            listener.onClick()
        }
    }

    private fun handleClick(adId: String, url: String) {
        cpuExecutor {
            // While a click is held, further clicks on that banner are ignored without any event.
            // For example, with two taps before the click result arrives, the first holds the
            // click and dispatches CLICK, and the second does nothing.
            if (clickedIds[adId] != true) {
                // A click on a banner that was removed, or is not stored yet, is dropped.
                banners[adId]?.let { banner ->
                    if (!banner.requiresClickConfirmation) {
                        openUrl(url, banner)
                    } else
                        clickedIds[adId] = true

                    // CLICK is dispatched whether the url was opened at once or the click was
                    // held.
                    adEventNotifier.dispatch(
                        AdEvent(
                            creative = banner,
                            type = AdEvent.AdEventType.CLICK,
                            thread = ExecutionThread.MAIN,
                            eventDetails = AdEvent.AdEventDetails(
                                creativeSpec = AdEvent.AdEventDetails.CreativeSpec(
                                    type = AdEvent.AdEventDetails.CreativeType.CREATIVE
                                )
                            )
                        )
                    )
                }
            }
        }
    }

    private fun openUrl(url: String, ad: BannerAd) {
        uiExecutor {
            UrlOpener.launchUrl(
                ad.activity,
                url
            )
        }
    }

    private fun observeEvents(banner: BannerAd) {
        // Opens a held click's url, or drops the held click when no url is given
        adEventNotifier.observeClickResult(banner.adId) { event ->
            val url = event.url
            // A non-null url opens the page in the banner's own activity.
            if (url != null) {
                openUrl(url = url, ad = banner)
            } else {
                clickedIds.remove(banner.adId)
            }
        }
    }

    private fun trackImpression(adId: String) {
        cpuExecutor {
            // A banner removed before its page finished produces no impression event.
            banners[adId]?.let {
                adEventNotifier.dispatch(AdEvent(creative = it, type = AdEvent.AdEventType.IMPRESSION, thread = ExecutionThread.MAIN))
            }
        }
    }

    private fun loadHtml(ad: BannerAd) {
        uiExecutor {
            // The markup gets an https base URL built from the banner's urlPath, which becomes its
            // origin when it runs.
            ad.webView.loadDataWithBaseURL(
                "https://banner.ads.example/" + ad.urlPath,
                ad.html,
                "text/html",
                "UTF-8",
                null
            )
        }
    }

    /**
     * Only the map entry is dropped. This method does not touch clickedIds or the observers
     * registered with adEventNotifier.
     */
    fun removeBanner(id: String) {
        banners.remove(id)
    }

    /**
     * Each WebView gets its own client, so impressionTracked counts per banner view.
     */
    inner class BannerWebViewClient(private val adId: String) : WebViewClient() {
        private var impressionTracked = false

        override fun shouldOverrideUrlLoading(
            view: WebView?,
            request: WebResourceRequest?
        ): Boolean {
            // Returning true stops the WebView from navigating itself, so every link the creative
            // follows becomes a click. A null request becomes an empty url.
            handleClick(adId, request?.url?.toString().orEmpty())
            return true
        }

        override fun shouldOverrideUrlLoading(
            view: WebView?,
            url: String?
        ): Boolean {
            // This older overload applies the same handling to a plain url string.
            handleClick(adId, url.orEmpty())
            return true
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            // Fires after the first finished load only, not on the reloads of later re-attaches.
            if (!impressionTracked) {
                impressionTracked = true
                trackImpression(adId)
            }
        }
    }

}
