/*
 * Drives native ads through the public SDK against a local ad server. load asks the facade for a
 * native ad and pumps the main looper until the listener reports a renderer or an error. show
 * attaches the renderer's main media view to the activity, and tap and the interaction handler act
 * as the user. Each test reads results from the counters in Listener, the requests the server
 * recorded, and what Launcher or the activity's shadow saw being opened. Because work can finish
 * outside the main looper, every wait goes through awaitMain, which alternates looper time with
 * short real sleeps.
 */
package nativead

import ad.creative.config.ActionConfig
import ad.creative.config.AdAsset
import ad.creative.config.NativeCreative
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.StyledPlayerView
import app.ads.locator.ServiceLocator
import coil3.ImageLoader
import coil3.SingletonImageLoader
import coil3.imageDecoderEnabled
import io.adn.sdk.publisher.AdnAdError
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnAdRequest
import io.adn.sdk.publisher.AdnClickElement
import io.adn.sdk.publisher.AdnInitializationCallback
import io.adn.sdk.publisher.AdnNativeAd
import io.adn.sdk.publisher.AdnNativeAdListener
import io.adn.sdk.publisher.AdnNativeAdRenderer
import io.adn.sdk.publisher.AdnNativeInteractionHandler
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowser
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowserLauncher
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBitmapFactory
import sdk.facade.AdnFacade
import stubs.server.AdServer

@RunWith(RobolectricTestRunner::class)
class NativeAdTest {
    /**
     * Started fresh in setUp and closed in tearDown; its ads settings decide what the next load
     * returns.
     */
    private lateinit var server: AdServer
    private lateinit var activity: ComponentActivity

    @Before
    fun setUp() {
        server = AdServer.start()
        // The SDK is initialised before any ad is created; the empty callback ignores the result.
        AdnFacade.initialize(RuntimeEnvironment.getApplication(), AdnInitializationCallback {})
        // setup() drives the activity to the resumed, visible state, so views added later can be
        // laid out and drawn.
        activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // Robolectric's ImageDecoder cannot decode; coil reads the image with BitmapFactory instead.
        SingletonImageLoader.setUnsafe(ImageLoader.Builder(activity).imageDecoderEnabled(false).build())
    }

    @After
    fun tearDown() {
        // Lets Compose run the frame it may have asked for: Robolectric drops pending frame
        // callbacks between tests, which would leave the next test's compositions waiting forever.
        idleFor(1_000)
        server.close()
    }

    @Test
    fun imageAdShowsItsAssetsCountsOneImpressionAndATapOpensTheLink() {
        // With no launcher, clicks fall back to an ACTION_VIEW intent, seen through the activity's
        // shadow.
        val (ad, listener) = load(launcher = null)
        val renderer = listener.renderer!!
        // Text fields are checked against the served ad. The icon and the custom media at index 6
        // must already be non-empty local files when onAdLoaded fires.
        assertEquals("Stand-in Game", renderer.title)
        assertEquals("A game served by the stand-in ad server", renderer.body)
        assertEquals("Install", renderer.callToAction)
        assertEquals("Stand-in Studio", renderer.advertiser)
        assertEquals(16f / 9, renderer.aspectRatio, 0.001f)
        assertTrue(File(renderer.iconUri!!.path!!).length() > 0)
        assertEquals("Install", renderer.customData(4))
        assertTrue(File(renderer.customMedia(6)!!.path!!).length() > 0)

        val media = show(renderer)
        // After the first impression, the test waits for the measurement request and then a
        // further second of looper time. This gives any duplicate impression time to appear before
        // both counts are checked for exactly one.
        awaitMain { listener.impressions > 0 }
        server.awaitReceived("/track/measurement")
        idleFor(1_000)
        assertEquals(1, listener.impressions)
        assertEquals(1, server.awaitReceived("/track/impression").size)

        // A tap on the media counts as an ad click: one click callback, one click request, and an
        // ACTION_VIEW intent to the server's store URL.
        tap(media)
        awaitMain { listener.clicks == 1 }
        assertEquals(1, server.awaitReceived("/track/click").size)
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertTrue(opened.dataString!!.startsWith("${server.url}/store?ad="))

        // The privacy icon opens the policy and is no ad click.
        renderer.privacyView!!.performClick()
        idleFor(100)
        // nextStartedActivity pops the queue, so the store intent taken above cannot stand in for
        // the policy intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)
        assertEquals(1, listener.clicks)
        // received reads without waiting, so this count checks that the privacy click sent no
        // second click request.
        assertEquals(1, server.received("/track/click").size)
        ad.destroy()
    }

    @Test
    fun videoAdPlaysCountsOneImpressionAndTheHandlersClickOpensTheInAppBrowser() {
        // Makes the server answer this test's load with a video ad.
        server.ads.nativeVideo = true
        val launcher = Launcher()
        val (ad, listener) = load(launcher)
        val renderer = listener.renderer!!

        val media = show(renderer)
        awaitMain { listener.impressions > 0 }
        // The player is found by searching the media view's tree; the creativeView tracker is
        // expected exactly once.
        val player = media.player()!!
        assertEquals(1, server.awaitReceived("/track/creativeView").size)
        idleFor(1_000)
        assertEquals(1, listener.impressions)
        assertEquals(1, server.awaitReceived("/track/impression").size)

        // The controls (mute left of centre, play/pause right) work the player and are no ad clicks.
        // Tapped until they act: the looping video's buffering between loops briefly shows it paused.
        val button = 22 * activity.resources.displayMetrics.density
        // The video starts muted. Because tap returns false, each awaitMain below keeps tapping
        // until its condition holds: first unmute, then pause, then play again.
        assertEquals(0f, player.volume)
        awaitMain { player.volume == 1f || tap(media, -button) }
        awaitMain { !player.playWhenReady || tap(media, button) }
        awaitMain { player.playWhenReady || tap(media, button) }
        assertEquals(0, listener.clicks)

        // Binding gives the handler the SDK's click callback. Firing it with Cta is a click from a
        // publisher element, which here goes through the launcher's in-app browser rather than an
        // activity.
        val handler = Handler()
        renderer.bindInteractionHandler(handler)
        handler.onClick(AdnClickElement.Cta)
        awaitMain { listener.clicks == 1 }
        assertEquals(1, server.awaitReceived("/track/click").size)
        assertTrue(launcher.browsers.single().url.startsWith("${server.url}/store?ad="))
        assertNull(shadowOf(activity).nextStartedActivity)
        ad.destroy()
        idleFor(1_000)
        // After destroy and a second of looper time, no player is left in the media view.
        assertNull(media.player())
    }

    @Test
    fun imageRenderedOutOfSightCountsNoImpressionUntilItIsSeen() {
        val (ad, listener) = load(launcher = null)
        // Hidden right after attaching, before any impression could be counted.
        val media = show(listener.renderer!!).apply { visibility = View.INVISIBLE }
        // A non-empty memory cache shows the image loaded while hidden, so zero impressions below
        // is not just a slow load.
        awaitMain { SingletonImageLoader.get(activity).memoryCache!!.keys.isNotEmpty() }
        idleFor(1_000)
        assertEquals(0, listener.impressions)
        // Making the view visible is then enough to trigger the impression.
        media.visibility = View.VISIBLE
        awaitMain { listener.impressions > 0 }
        assertEquals(1, server.awaitReceived("/track/impression").size)
        ad.destroy()
    }

    @Test
    fun anImageThatFailsToDrawGivesWayToItsFallbackWhichCountsTheImpression() {
        server.ads.nativeImageBroken = true
        // With invalid image data no longer allowed, BitmapFactory cannot decode the broken image,
        // so drawing it fails.
        ShadowBitmapFactory.setAllowInvalidImageData(false)
        val (ad, listener) = load(launcher = null)
        show(listener.renderer!!)
        awaitMain { listener.impressions > 0 }
        // The fallback image is requested exactly once, and it counts the impression that the
        // broken image could not.
        assertEquals(1, server.received("/media/endcard.png").size)
        ad.destroy()
    }

    @Test
    fun clickGoesToTheDeeplinkTheOtherAppOrTheNavigatorByTheLauncherAndTheLink() {
        val launcher = Launcher()
        // Builds a view model straight from a hand-made creative, without load, and fires a CTA
        // click on it. The "src=native" entry in OpenUrl is expected only on the in-app browser's
        // URL.
        fun click(url: String, launcher: AdnInAppBrowserLauncher?, inAppBrowser: Boolean = true) {
            val component = ServiceLocator.getComponent()
            val creative = NativeCreative(
                id = "ad-x", titleAsset = AdAsset.TitleAsset(1, "t"), iconAsset = null, bodyAsset = null,
                ctaAsset = null, advertiserAsset = null, mediaAsset = null, privacyIcon = null, assets = emptyList(),
                clickAction = ActionConfig.OpenUrl(url, inAppBrowser, listOf("src=native"), emptyList()),
                impression = emptyList(), tracking = emptyList(),
            )
            val handler = Handler()
            component.createNativeAdViewModel(activity, creative, launcher, component.getDiagnosticReporter()).bindInteractionHandler(handler)
            handler.onClick(AdnClickElement.Cta)
        }

        click("app://level/3", launcher)
        assertEquals(listOf("app://level/3"), launcher.deeplinks)
        click("market://details?id=game", launcher)
        assertEquals(Uri.parse("market://details?id=game"), shadowOf(activity).nextStartedActivity.data)
        click("https://game.example/", launcher)
        assertEquals("https://game.example/?src=native", launcher.browsers.single().url)
        click("https://game.example/", launcher, inAppBrowser = false)
        assertEquals(Uri.parse("https://game.example/"), shadowOf(activity).nextStartedActivity.data)
        click("app://level/3", null)
        assertEquals(Uri.parse("app://level/3"), shadowOf(activity).nextStartedActivity.data)
        // Only the first click reached openInternalDeeplink, just as browsers.single above shows
        // exactly one in-app browser opened.
        assertEquals(1, launcher.deeplinks.size)
    }

    @Test
    fun failedLoadReachesTheListener() {
        // Marking the native placement unfilled makes the load fail, and the listener receives
        // error code 204.
        server.ads.unfilled += "native"
        val (_, listener) = load(launcher = null)
        assertEquals(204, listener.failed!!.errorCode)
        assertNull(listener.renderer)
    }

    /**
     * Returns once the listener holds a renderer or an error; it does not fail on a load error, so
     * callers check which one arrived.
     */
    private fun load(launcher: AdnInAppBrowserLauncher?): Pair<AdnNativeAd, Listener> {
        val listener = Listener()
        val ad = AdnFacade.createNativeAd(activity, listener, launcher)
        ad.load(AdnAdRequest.AdBidFetchRequest(AdnAdPlacement.NATIVE))
        awaitMain { listener.renderer != null || listener.failed != null }
        return ad to listener
    }

    private fun show(renderer: AdnNativeAdRenderer): View {
        // A fresh root replaces the activity's content each time, and 320 by 180 gives the media
        // view a 16:9 area.
        val root = FrameLayout(activity)
        activity.setContentView(root)
        root.addView(renderer.mainMediaView, FrameLayout.LayoutParams(320, 180))
        return renderer.mainMediaView!!
    }

    /**
     * Depth-first search for the first StyledPlayerView at or under this view. It returns that
     * view's player, or null when there is no such view or its player is unset.
     */
    private fun View.player(): Player? = if (this is StyledPlayerView) player
        else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).player() } }

    /** Taps [view] [dx] pixels right of its centre; false, so `awaitMain { done || tap(..) }` taps until done. */
    private fun tap(view: View, dx: Float = 0f): Boolean {
        // Down and up share one spot and are 50 ms apart, so the view sees a short tap rather than
        // a drag or long press.
        val time = SystemClock.uptimeMillis()
        val x = view.width / 2f + dx
        val y = view.height / 2f
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
        return false
    }

    /** Runs the main looper, 50 ms of its clock at a time, until [done] holds; fails after 20 s. */
    private fun awaitMain(done: () -> Boolean) {
        // The deadline uses wall-clock time while idleFor moves the looper's own clock, so a
        // condition that never holds still ends the test.
        val deadline = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            idleFor(50)
            // The real sleep lets work on other threads progress between looper slices.
            Thread.sleep(10)
        }
    }

    /**
     * Advances the main looper's clock by millis, running every task that falls due in that span.
     */
    private fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Keeps the latest renderer or error and counts impression and click callbacks; tests read
     * these between awaitMain calls.
     */
    private class Listener : AdnNativeAdListener {
        var renderer: AdnNativeAdRenderer? = null
        var failed: AdnAdError? = null
        var impressions = 0
        var clicks = 0

        override fun onAdLoaded(renderer: AdnNativeAdRenderer) {
            this.renderer = renderer
        }

        override fun onAdLoadFailed(error: AdnAdError) {
            failed = error
        }

        override fun onAdImpression() {
            impressions++
        }

        override fun onAdClicked() {
            clicks++
        }
    }

    /**
     * Keeps the click callback the SDK installs when the handler is bound, so a test can fire
     * element clicks; onClick is uninitialised until then.
     */
    private class Handler : AdnNativeInteractionHandler {
        lateinit var onClick: (AdnClickElement) -> Unit

        override fun setOnAdElementClick(onClick: (AdnClickElement) -> Unit) {
            this.onClick = onClick
        }
    }

    private class Launcher : AdnInAppBrowserLauncher {
        val deeplinks = mutableListOf<String>()
        val browsers = mutableListOf<AdnInAppBrowser>()

        override fun isInternalDeeplink(url: String) = url.startsWith("app://")

        override fun openInternalDeeplink(url: String) {
            deeplinks += url
        }

        override fun open(browser: AdnInAppBrowser) {
            browsers += browser
        }
    }
}
