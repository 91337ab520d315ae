package full

import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import org.robolectric.annotation.Config
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import kotlinx.serialization.json.jsonArray
import errors.AdErrorType
import android.widget.VideoView
import androidx.activity.ComponentActivity
import app.ads.locator.ServiceLocator
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.click
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import coil3.EventListener
import coil3.ImageLoader
import coil3.SingletonImageLoader
import coil3.imageDecoderEnabled
import coil3.request.ErrorResult
import coil3.request.ImageRequest
import coil3.request.SuccessResult
import com.unity3d.player.UnityPlayer
import io.adn.sdk.internal.ui.fullscreen.FullscreenAdActivity
import io.adn.sdk.publisher.AdnAdError
import io.adn.sdk.publisher.AdnAdInfo
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnAdRequest
import io.adn.sdk.publisher.AdnFullscreenAd
import io.adn.sdk.publisher.AdnFullscreenAdListener
import io.adn.sdk.publisher.AdnInitializationCallback
import io.adn.unityplugin.internal.UnityPluginManager
import com.google.android.exoplayer2.ui.StyledPlayerView
import java.io.File
import java.time.Duration
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.util.concurrent.CopyOnWriteArrayList
import load.awaitMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowVideoView
import org.robolectric.shadows.util.DataSource
import playable.bridge.PlayableAnalyticsBridge
import sdk.facade.AdnFacade
import stubs.server.AdServer

/**
 * Shows fullscreen ads loaded from the stand-in ad server. Robolectric draws no video, so a test
 * plays the video scene through the VideoView's and MediaPlayer's shadows, and loads the HTML
 * end card through the WebView's.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PageLoadingWebView::class])
class FullscreenShowTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private lateinit var server: AdServer
    private lateinit var host: ComponentActivity

    /** The images coil drew ("ok") or failed to draw ("error"), in order. */
    private val images = CopyOnWriteArrayList<String>()

    /** The publisher's listener: the callbacks it heard, in order. */
    private class Events : AdnFullscreenAdListener {
        val heard = CopyOnWriteArrayList<String>()
        var loaded = false

        override fun onAdLoaded(adInfo: AdnAdInfo) { loaded = true }
        override fun onAdLoadFailed(error: AdnAdError) { heard += "loadFailed" }
        override fun onAdImpression(adInfo: AdnAdInfo?) { heard += "impression" }
        override fun onAdShown(adInfo: AdnAdInfo?) { heard += "shown" }
        override fun onAdShowFailed(adInfo: AdnAdInfo?, error: AdnAdError) { heard += "showFailed" }
        override fun onAdClicked(adInfo: AdnAdInfo?) { heard += "clicked" }
        override fun onAdClosed(adInfo: AdnAdInfo?) { heard += "closed" }
        override fun onAdRewarded(info: AdnAdInfo?) { heard += "rewarded" }
    }

    @Before
    fun setUp() {
        PageLoadingWebView.loading = null
        server = AdServer.start()
        AdnFacade.initialize(RuntimeEnvironment.getApplication(), AdnInitializationCallback {})
        host = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // Robolectric's ImageDecoder cannot decode; coil reads the end card with BitmapFactory instead.
        val listener = object : EventListener() {
            override fun onSuccess(request: ImageRequest, result: SuccessResult) { images += "ok" }
            override fun onError(request: ImageRequest, result: ErrorResult) { images += "error" }
        }
        SingletonImageLoader.setUnsafe(ImageLoader.Builder(host).imageDecoderEnabled(false).eventListener(listener).build())
    }

    @After
    fun tearDown() {
        AdnFacade.setTestMode(false)
        // Lets Compose run the frames it asked for, so later tests' compositions do not wait on them.
        shown?.takeUnless { it.get().isDestroyed }?.pause()?.stop()?.destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1_000))
        server.close()
    }

    private fun load(placement: AdnAdPlacement, events: Events) =
        AdnFacade.createFullscreenAd(placement, host, events).also {
            it.load(AdnAdRequest.AdBidFetchRequest(placement))
            awaitMain { events.loaded }
        }

    /** Shows the loaded ad and starts the activity it asks for. */
    private fun show(ad: AdnFullscreenAd): FullscreenAdActivity {
        compose.mainClock.autoAdvance = false
        ad.show()
        return startShown()
    }

    /** Starts the activity that a show asked for. */
    private fun startShown(): FullscreenAdActivity {
        var started: Intent? = null
        awaitMain { shadowOf(host).nextStartedActivity?.also { started = it } != null }
        assertEquals(FullscreenAdActivity::class.java.name, started!!.component!!.className)
        return Robolectric.buildActivity(FullscreenAdActivity::class.java, started).setup().also { shown = it }.get()
    }

    /** Loads and shows an ad through the Unity bridge, which hands its JSON events to [unity]. */
    private fun showThroughUnity(unity: MutableList<String>, rewarded: Boolean): Pair<UnityPluginManager, FullscreenAdActivity> {
        UnityPlayer.currentActivity = host
        val manager = UnityPluginManager()
        manager.initialize { unity += it }
        if (rewarded) manager.loadRewardedAd() else manager.loadInterstitial()
        awaitMain { if (rewarded) manager.isRewardedAdReady() else manager.isInterstitialReady() }
        if (rewarded) manager.showRewardedAd() else manager.showInterstitial()
        return manager to startShown()
    }

    /** The WebView of the HTML end card, which loads its page before the scene shows it. */
    private fun awaitPage(): WebView {
        awaitMain {
            compose.mainClock.advanceTimeByFrame()
            PageLoadingWebView.loading != null
        }
        return PageLoadingWebView.loading!!
    }

    /** The activity [show] started. */
    private var shown: ActivityController<FullscreenAdActivity>? = null

    private fun <T : View> View.find(type: Class<T>): T? = when {
        type.isInstance(this) -> type.cast(this)
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(type) }
        else -> null
    }

    private fun <T : View> waitForView(activity: Activity, find: (View) -> T?): T {
        var view: T? = null
        awaitMain {
            compose.mainClock.advanceTimeByFrame()
            compose.waitForIdle()
            view = find(activity.window.decorView)
            view != null
        }
        return view!!
    }

    /** Prepares the video scene's player and draws its first frame; [complete] plays it to the end. */
    private fun playVideo(activity: Activity, complete: Boolean = false): MediaPlayer {
        val video = waitForView(activity) { it.find(VideoView::class.java) }
        assertTrue(File(shadowOf(video).videoPath).length() > 0)
        // Playback was asked for before the file was prepared: the VideoView starts it once it is.
        assertEquals(ShadowVideoView.START, shadowOf(video).currentVideoState)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), ShadowMediaPlayer.MediaInfo(1_000, 0))
        val player = MediaPlayer().apply { setDataSource(VIDEO); prepare() }
        shadowOf(video).onPreparedListener.onPrepared(player)
        shadowOf(player).invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0)
        if (complete) shadowOf(player).invokeCompletionListener()
        compose.waitForIdle()
        return player
    }

    private fun closeAfter(seconds: Int) {
        compose.waitForIdle()
        if (seconds > 0) {
            compose.onNodeWithContentDescription("close").assertDoesNotExist()
            compose.mainClock.advanceTimeBy(seconds * 1_000L + 100)
        }
        compose.onNodeWithContentDescription("close").assertExists().performClick()
        // The next scene fades in over a second.
        compose.mainClock.advanceTimeBy(1_100)
        compose.waitForIdle()
    }

    @Test
    fun interstitialPlaysItsVideoThenItsImageEndCardWhichATapOpensAndReportsEachStep() {
        val events = Events()
        val activity = show(load(AdnAdPlacement.INTERSTITIAL, events))

        playVideo(activity)
        awaitMain { events.heard.size >= 2 }
        assertEquals(listOf("shown", "impression"), events.heard)
        assertEquals(1, server.awaitReceived("/track/impression").size)

        // Video: a 5 s countdown, then the close icon; then the image end card, which a tap opens.
        closeAfter(5)
        assertFalse(activity.isFinishing)
        compose.onRoot().performTouchInput { click() }
        awaitMain { server.received("/track/companion-click").size == 1 }
        assertTrue(shadowOf(activity).nextStartedActivity.dataString!!.startsWith("${server.url}/store?ad="))
        // The end card drew (a failed one would offer its close at once): its close comes after 2 s.
        awaitMain { images.isNotEmpty() }
        assertEquals(listOf("ok"), images)
        compose.mainClock.advanceTimeByFrame()
        closeAfter(2)
        awaitMain { activity.isFinishing && events.heard.size == 4 }
        assertEquals(listOf("shown", "impression", "clicked", "closed"), events.heard)
        // Both scenes sent their metrics to the scene-close tracker.
        assertEquals(2, server.awaitReceived("/track/scene-close", 2).size)
        assertTrue(server.received("/track/scene-close")[0].query!!.contains("scene_type=video"))
    }

    @Test
    fun ctaAndStoreOverlayClicksOpenTheLinkAndHitTheClickTrackersThePrivacyIconThePolicy() {
        val events = Events()
        val activity = show(load(AdnAdPlacement.INTERSTITIAL, events))
        playVideo(activity)

        // The privacy icon opens the policy and is no ad click.
        compose.onNodeWithContentDescription("privacy").performClick()
        assertTrue(shadowOf(activity).nextStartedActivity.dataString!!.endsWith("/privacy"))

        compose.onNodeWithText("Install").performClick()
        compose.waitForIdle()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertTrue(opened.dataString!!.startsWith("${server.url}/store?ad="))
        assertEquals(1, server.awaitReceived("/track/click").size)
        assertEquals(1, server.awaitReceived("/track/redirection").size)
        awaitMain { "clicked" in events.heard }

        // After 2 s the store overlay slides in with the promoted app; its button is a click too.
        compose.mainClock.advanceTimeBy(3_000)
        compose.onNodeWithText("Stand-in Game").assertExists()
        compose.onAllNodesWithText("Install")[1].performClick()
        assertEquals(2, server.awaitReceived("/track/click", 2).size)
    }

    /**
     * Plays a rewarded ad's video to its end, then clicks its HTML end card twice (the playable's
     * cta_click through the page's bridge, then mraid://open) and closes it through mraid://close.
     */
    @Suppress("DEPRECATION")
    private fun watchRewarded(activity: Activity) {
        // The end card's page loads while the video plays; only then is the page told it is ready.
        val webView = awaitPage()
        assertNull(shadowOf(webView).lastLoadedUrl)
        shadowOf(webView).webViewClient.onPageFinished(webView, null)
        awaitMain { shadowOf(webView).lastLoadedUrl?.contains("fireReadyEvent") == true }
        playVideo(activity, complete = true)
        assertSame(webView, waitForView(activity) { it.find(WebView::class.java) })
        val bridge = shadowOf(webView).getJavascriptInterface("AdnPlayable") as PlayableAnalyticsBridge
        bridge.track("cta_click")
        awaitMain { server.received("/track/companion-click").size == 1 }
        val client = shadowOf(webView).webViewClient
        assertTrue(client.shouldOverrideUrlLoading(webView, "mraid://open?url=https%3A%2F%2Fstore.example"))
        awaitMain { server.received("/track/companion-click").size == 2 }
        assertTrue(client.shouldOverrideUrlLoading(webView, "mraid://close"))
    }

    @Test
    fun rewardedVideoEndsIntoTheHtmlEndCardWhoseCtaClickAndMraidCloseEarnTheReward() {
        val events = Events()
        val activity = show(load(AdnAdPlacement.REWARDED, events))
        watchRewarded(activity)

        awaitMain { activity.isFinishing && "closed" in events.heard }
        assertEquals(listOf("shown", "impression", "clicked", "clicked", "rewarded", "closed"), events.heard)
        // Each click opened the scene's link.
        repeat(2) { assertTrue(shadowOf(activity).nextStartedActivity.dataString!!.startsWith("${server.url}/store?ad=")) }
    }

    @Test
    fun anHtmlEndCardWhosePageFailsToLoadIsSkippedWithItsError() {
        AdnFacade.setTestMode(true)
        val events = Events()
        val activity = show(load(AdnAdPlacement.REWARDED, events))
        val webView = awaitPage()
        val page = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("https://appassets.androidplatform.net")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        shadowOf(webView).webViewClient.onReceivedHttpError(webView, page, WebResourceResponse("text/html", "utf-8", 500, "Server Error", emptyMap(), null))

        // The failed end card is skipped: the ad ends with its video.
        playVideo(activity, complete = true)
        awaitMain { activity.isFinishing && "closed" in events.heard }
        assertNull(shadowOf(webView).lastLoadedUrl)
        // Diagnostics tell why the end card was skipped.
        awaitMain {
            server.received("/diagnostics").flatMap { Json.parseToJsonElement(it.body).jsonObject["events"]!!.jsonArray }
                .any { it.jsonObject["params"]!!.jsonObject["error_name"]?.jsonPrimitive?.content == AdErrorType.AssetPreloadError.errorName() }
        }
    }

    @Test
    fun unityShowSendsDisplayedImpressionClickedAndHiddenThenClearsTheAd() {
        val unity = CopyOnWriteArrayList<String>()
        val (manager, activity) = showThroughUnity(unity, rewarded = true)
        watchRewarded(activity)

        awaitMain { unity.any { "OnRewardedAdHiddenEvent" in it } }
        val names = unity.map { Json.parseToJsonElement(it).jsonObject["name"]!!.jsonPrimitive.content }
        assertEquals(
            listOf("Displayed", "Impression", "Clicked", "Clicked", "Hidden").map { "OnRewardedAd${it}Event" },
            names.dropWhile { it != "OnRewardedAdDisplayedEvent" },
        )
        assertTrue(unity.last().contains("\"rewardUser\":true"))
        assertFalse(manager.isRewardedAdReady())
    }

    @Test
    fun aSceneWhoseAssetFailedIsSkippedAndClosingTheLastShownSceneEndsTheAd() {
        val events = Events()
        val ad = load(AdnAdPlacement.INTERSTITIAL, events)
        // The end card image is gone before the show.
        File(ServiceLocator.getComponent().getContext().cacheDir, "adn_assets").listFiles()!!.filter { it.name.endsWith(".png") }.forEach { it.delete() }
        val activity = show(ad)
        playVideo(activity)

        closeAfter(5)
        awaitMain { activity.isFinishing && "closed" in events.heard }
        assertEquals(listOf("shown", "impression", "closed"), events.heard)
    }

    @Test
    fun aVideoThatFailsWhilePlayingOffersItsCloseAtOnce() {
        val activity = show(load(AdnAdPlacement.INTERSTITIAL, Events()))
        shadowOf(playVideo(activity)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0)
        compose.mainClock.advanceTimeByFrame()
        closeAfter(0)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun unityHidesAnInterstitialWithoutTheReward() {
        val unity = CopyOnWriteArrayList<String>()
        val activity = showThroughUnity(unity, rewarded = false).second
        playVideo(activity)

        activity.onBackPressedDispatcher.onBackPressed()
        shown!!.pause().stop().destroy()
        awaitMain { unity.any { "OnInterstitialHiddenEvent" in it } }
        assertTrue(unity.last().contains("\"rewardUser\":false"))
    }

    @Test
    fun leavingARewardedAdBeforeItsEndClosesItWithoutTheReward() {
        val events = Events()
        val activity = show(load(AdnAdPlacement.REWARDED, events))
        playVideo(activity)

        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
        shown!!.pause().stop().destroy()
        awaitMain { "closed" in events.heard }
        assertEquals(listOf("shown", "impression", "closed"), events.heard)
    }

    @Test
    fun aVideoMarkedForStreamingPlaysFromItsUrlInTheStreamingPlayer() {
        server.ads.streaming = true
        val ad = load(AdnAdPlacement.INTERSTITIAL, Events())
        assertTrue(server.received("/media/ad.mp4").isEmpty())
        val activity = show(ad)

        // ExoPlayer fetches the video and plays it: its progress fires the creativeView tracker.
        // (Robolectric gives it no surface, so no first frame is drawn.)
        waitForView(activity) { it.find(StyledPlayerView::class.java) }
        awaitMain {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            server.received("/track/creativeView").isNotEmpty()
        }
        assertTrue(server.received("/media/ad.mp4").isNotEmpty())
    }

    private companion object {
        /** The data source the test's MediaPlayer plays: one second of video. */
        const val VIDEO = "adn-test-video"
    }
}
