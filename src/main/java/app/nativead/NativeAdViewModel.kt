/*
 * Adapts a native creative to the publisher renderer. It exposes the creative's assets as renderer
 * properties and builds the main media view around the optional base ad, registering itself as
 * that ad's listener. Element clicks go through click tracking, diagnostics and link opening.
 * Impressions come back from the base ad through onImpression, and both clicks and impressions are
 * emitted as media events from the given scope.
 */
package app.nativead

import ad.creative.config.ActionConfig
import ad.creative.config.AdAsset.MediaAsset
import ad.creative.config.AdAsset.TextAsset
import ad.creative.config.AdAsset.TitleAsset
import ad.creative.config.AssetResource.FilePathSource
import ad.creative.config.NativeAdEvent
import ad.creative.config.NativeCreative
import android.app.Activity
import android.net.Uri
import android.widget.ImageView
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import browser.InAppBrowserFactory
import common.PrivacyLinkHandler
import diagnostics.DiagnosticReporter
import io.adn.sdk.publisher.AdnClickElement
import io.adn.sdk.publisher.AdnNativeAdRenderer
import io.adn.sdk.publisher.AdnNativeInteractionHandler
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowser
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowserLauncher
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import mapping.clickInfo
import navigation.LinkNavigator
import resources.Icons
import sdk.telemetry.DiagnosticEvent
import tracking.AdTracker
import ui.nativead.NativeAdMediaContent
import util.newUuid
import util.parseLink

/**
 * Handles native ad interaction and state changes.
 */
class NativeAdViewModel(
    private val activity: Activity,
    private val ad: NativeCreative,
    private val baseAd: BaseNativeAd?,
    private val adTracker: AdTracker,
    private val externalLinkNavigator: LinkNavigator,
    private val browserLauncher: AdnInAppBrowserLauncher?,
    private val diagnosticReporter: DiagnosticReporter,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main),
) : PrivacyLinkHandler, AdnNativeAdRenderer, NativeAdListener {
    /**
     * clickCount is passed to each in-app browser and grows after every link that is opened.
     */
    private var impressionTracked = false
    private var clickCount = 0
    private val impressionEvent = DiagnosticEvent.AdReadyEvent(ad)
    private val clickEvent = DiagnosticEvent.AdClickAdEvent(ad)
    private val lifecycleEvent = DiagnosticEvent.AdDestroyedEvent(ad)

    private var mediaView: ComposeView? = null
    /**
     * It has no replay, so an event emitted while nothing collects mediaEvents is lost.
     */
    private val mediaFlow = MutableSharedFlow<NativeAdEvent>()
    val mediaEvents: SharedFlow<NativeAdEvent> = mediaFlow

    override val uuid = newUuid()
    override val title = ad.titleAsset?.text
    /**
     * A URI is built only when the icon has a resource path; that path becomes a file URI.
     */
    override val iconUri: Uri? = ad.iconAsset?.resource?.path?.let(::File)?.let(Uri::fromFile)
    override val body = ad.bodyAsset?.text
    override val callToAction = ad.ctaAsset?.text
    override val advertiser = ad.advertiserAsset?.text
    /**
     * Falls back to 0f when the creative has no media asset.
     */
    override val aspectRatio = ad.mediaAsset?.aspectRatio ?: 0f
    /**
     * Being lazy, the listener registration and the ComposeView are created on first access. The
     * view is kept so destroy can clear it.
     */
    override val mainMediaView by lazy {
        when (baseAd) {
            null -> null
            else -> {
                baseAd.setListener(this)
                ComposeView(activity).apply { setContent { NativeAdMediaContent(baseAd) { onElementClick(AdnClickElement.MainMedia) } } }.also { mediaView = it }
            }
        }
    }
    /**
     * Built at construction time. A tap opens the privacy policy directly rather than going
     * through onElementClick, so it is never tracked.
     */
    override val privacyView = when (ad.privacyIcon) {
        null -> null
        else -> ImageView(activity).apply { setImageResource(Icons.privacy); setOnClickListener { openPrivacyPolicy() } }
    }



    /**
     * Launched in the scope so callers never suspend.
     */
    private fun emitEvent(event: NativeAdEvent) {
        scope.launch { mediaFlow.emit(event) }
    }

    private fun createBrowser(url: String, params: List<String>): AdnInAppBrowser {
        return InAppBrowserFactory().create(activity, clickCount, url, params, adTracker, externalLinkNavigator)
    }

    /**
     * The checks run in order: no launcher, internal deeplink, external scheme, the in-app browser
     * flag, then the plain navigator. A null URL returns before clickCount is incremented.
     */
    private fun openLink(action: ActionConfig.OpenUrl) {
        val url = action.url ?: return
        val destination = parseLink(url)

        when {
            browserLauncher == null -> externalLinkNavigator.open(url)
            browserLauncher.isInternalDeeplink(url) -> browserLauncher.openInternalDeeplink(url)
            destination.isExternalScheme() -> externalLinkNavigator.openExternal(url)
            action.inAppBrowser -> browserLauncher.open(createBrowser(url, action.params))
            else -> externalLinkNavigator.open(url)
        }

        clickCount += 1
    }

    /**
     * Every element uses the creative's single clickAction. Tracking and diagnostics run before
     * the link opens.
     */
    private fun trackClick(element: AdnClickElement) {
        val clickData = clickInfo(
            element = element,
            nativeAssetsClickable = false,
            externalBrowser = !ad.clickAction.inAppBrowser,
        )

        adTracker.trackClick(ad.clickAction, clickData)
        emitEvent(NativeAdEvent.Click)
        clickEvent.recordClick(element)
        diagnosticReporter.reportEvent(clickEvent)
        openLink(ad.clickAction)
    }

    private fun openPrivacyPolicy(): Boolean {
        return externalLinkNavigator.open("https://privacy.example/privacy")
    }

    /**
     * Privacy clicks skip tracking and the main-media callback.
     */
    private fun onElementClick(element: AdnClickElement) {
        if (element is AdnClickElement.Privacy) {
            openPrivacyPolicy()
            return
        }

        trackClick(element)
        if (element is AdnClickElement.MainMedia) {
            baseAd?.onMainMediaClick()
        }
    }

    private fun trackImpressionOnce() {
        if (!impressionTracked) {
            impressionTracked = true
            diagnosticReporter.reportEvent(impressionEvent)
        }
    }

    /**
     * Binding counts as the ready event, and trackImpressionOnce reports it only on the first
     * bind.
     */
    override fun bindInteractionHandler(interactionHandler: AdnNativeInteractionHandler) {
        interactionHandler.setOnAdElementClick { clickElement -> onElementClick(clickElement) }
        trackImpressionOnce()
    }

    /**
     * Takes the first asset with a matching id and returns text only for title and text assets.
     * Having no match gives null.
     */
    override fun customData(type: Int): String? {
        return ad.assets
            .firstOrNull { it.id == type }
            .let {
                when (it) {
                    is TitleAsset -> it.text
                    is TextAsset -> it.text
                    else -> null
                }
            }
    }

    /**
     * Only media assets backed by a file path give a URI. Other sources or no match give null.
     */
    override fun customMedia(type: Int): Uri? {
        return ad.assets
            .filterIsInstance<MediaAsset>()
            .firstOrNull { it.id == type }
            ?.resource
            .let { source ->
                when (source) {
                    is FilePathSource -> Uri.fromFile(File(source.path))
                    else -> null
                }
            }
    }

    override fun destroy() {
        // Emptying the media view ends its content, which releases the player.
        mediaView?.setContent {}
        // If the base ad's destroy throws, the lifecycle event is not reported.
        runCatching {
            baseAd?.destroy()
            diagnosticReporter.reportEvent(lifecycleEvent)
        }
    }

    override fun onImpression() {
        // The Impression event is emitted only when the tracker reports success.
        if (adTracker.trackImpression(ad.impression)) {
            emitEvent(NativeAdEvent.Impression)
        }
    }

    /**
     * Sets the listener each time the content runs and shows nothing when there is no base ad.
     */
    override fun mainMediaComposable(onClicked: () -> Unit): @Composable () -> Unit = {
        baseAd?.let { ad ->
            ad.setListener(this)
            NativeAdMediaContent(ad, onClicked = onClicked)
        }
    }
}
