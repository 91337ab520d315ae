/*
 * Example: plays a publisher's app against the stand-in ad server. It initializes the SDK, loads
 * and shows an interstitial (the video, a CTA click, then the end card and the close), runs a
 * rewarded ad to its end, loads a native ad and adds its views to an activity (impression, click),
 * and sends a publisher signals event. It prints each listener callback and what the stand-in got.
 * Run: mvn -B -ntp -q test -Dtest=PublisherAppExample
 */
package examples

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import coil3.ImageLoader
import coil3.SingletonImageLoader
import coil3.imageDecoderEnabled
import io.adn.sdk.publisher.AdnAdError
import io.adn.sdk.publisher.AdnAdInfo
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnAdRequest
import io.adn.sdk.publisher.AdnBidTokenCallback
import io.adn.sdk.publisher.AdnFullscreenAdListener
import io.adn.sdk.publisher.AdnInitializationCallback
import io.adn.sdk.publisher.AdnNativeAdListener
import io.adn.sdk.publisher.AdnNativeAdRenderer
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import full.PageLoadingWebView
import load.awaitMain
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import sdk.facade.AdnFacade
import stubs.server.AdServer

/**
 * The test runs under Robolectric with PageLoadingWebView as a shadow. ExampleHost.loadHtmlEndCard
 * depends on this: it reads PageLoadingWebView.loading to find the end card's WebView and finishes
 * its page by hand.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PageLoadingWebView::class])
class PublisherAppExample {
    /**
     * The empty compose rule starts no activity of its own. ExampleHost uses its main clock and
     * idling to drive the Compose UI of each fullscreen activity the SDK asks for.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /** The publisher's fullscreen listener: prints each callback. */
    private class Printer(private val name: String) : AdnFullscreenAdListener {
        // The test's awaitMain polls these flags. The shown code only ever sets them from false to
        // true, so each Printer serves one load and one show.
        var loaded = false
        var closed = false
        override fun onAdLoaded(adInfo: AdnAdInfo) { loaded = true; say("onAdLoaded(id=${adInfo.id}, price=${adInfo.price}, creativeId=${adInfo.creativeId})") }
        override fun onAdLoadFailed(error: AdnAdError) = say("onAdLoadFailed(${error.errorCode}, ${error.errorMessage})")
        override fun onAdImpression(adInfo: AdnAdInfo?) = say("onAdImpression")
        override fun onAdShown(adInfo: AdnAdInfo?) = say("onAdShown")
        override fun onAdShowFailed(adInfo: AdnAdInfo?, error: AdnAdError) = say("onAdShowFailed(${error.errorMessage})")
        override fun onAdClicked(adInfo: AdnAdInfo?) = say("onAdClicked")
        override fun onAdClosed(adInfo: AdnAdInfo?) { closed = true; say("onAdClosed") }
        override fun onAdRewarded(adInfo: AdnAdInfo?) = say("onAdRewarded")
        private fun say(text: String) = println("  $name.$text")
    }

    @Test
    fun run() = AdServer.start().use { server ->
        val app = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // app is the host activity, so startShownActivity picks up the intent that show() asked
        // app to start.
        val host = ExampleHost(compose, app)
        // Robolectric has no ImageDecoder: the host lets coil decode images with BitmapFactory.
        SingletonImageLoader.setUnsafe(ImageLoader.Builder(app).imageDecoderEnabled(false).build())

        println("-- initialize")
        AdnFacade.setLoggingEnabled(true)
        AdnFacade.setCustomData("""{"level":12}""")
        AdnFacade.initialize(app, AdnInitializationCallback { println("  onCompletion($it)") })
        // initialize reports through its callback, and this poll holds every later call back until
        // isInitialized is true.
        awaitMain { AdnFacade.isInitialized() }
        println("  ${AdnFacade.getSdkInfo()}")
        // Only the first 24 characters of the token are printed, so a 200-character token shows 24
        // characters and a shorter token shows whole.
        AdnFacade.requestBidToken(AdnAdPlacement.INTERSTITIAL, AdnBidTokenCallback { println("  bid token: ${it.take(24)}…") })

        println("-- interstitial: load, show, CTA click, close the video, close the end card")
        val interstitialListener = Printer("interstitial")
        val interstitial = AdnFacade.createFullscreenAd(AdnAdPlacement.INTERSTITIAL, app, interstitialListener)
        interstitial.load(AdnAdRequest.AdBidFetchRequest(AdnAdPlacement.INTERSTITIAL))
        // load returns before the ad arrives, so this waits for onAdLoaded to set loaded.
        awaitMain { interstitialListener.loaded }
        interstitial.show()
        // show() only asks the host to start an activity. startShownActivity builds the
        // FullscreenAdActivity from that intent.
        val shown = host.startShownActivity()
        host.playVideo(shown)
        // The CTA button is found by its label. The activity that the click starts is read back
        // from the shown activity below.
        compose.onNodeWithText("Install").performClick()
        println("  the CTA opened ${shadowOf(shown).nextStartedActivity?.dataString}")
        // The first close waits out the video's 5-second countdown, which advances the compose
        // clock 5 × 1000 + 100 = 5100 ms. The second close does the same for the end card's
        // countdown.
        host.close(afterSeconds = 5)
        host.close(afterSeconds = 5)
        awaitMain { interstitialListener.closed }

        println("-- rewarded: load, show, watch to the end, close the HTML end card")
        val rewardedListener = Printer("rewarded")
        val rewarded = AdnFacade.createFullscreenAd(AdnAdPlacement.REWARDED, app, rewardedListener)
        rewarded.load(AdnAdRequest.AdBidFetchRequest(AdnAdPlacement.REWARDED))
        awaitMain { rewardedListener.loaded }
        rewarded.show()
        // loadHtmlEndCard must run before the video ends, because closeHtmlEndCard needs the end
        // card's page to be loaded already.
        val rewardedActivity = host.startShownActivity()
        host.loadHtmlEndCard()
        // complete = true fires the completion listener, so the video plays to its end and the end
        // card follows.
        host.playVideo(rewardedActivity, complete = true)
        host.closeHtmlEndCard(rewardedActivity)
        awaitMain { rewardedListener.closed }

        println("-- native: load, add its views, impression, click")
        // The listener object captures these locals, and awaitIdleFrames polls them below.
        var loaded: AdnNativeAdRenderer? = null
        var impressions = 0
        var clicks = 0
        val native = AdnFacade.createNativeAd(app, object : AdnNativeAdListener {
            override fun onAdLoaded(renderer: AdnNativeAdRenderer) {
                println("  native.onAdLoaded(title=${renderer.title}, body=${renderer.body}, cta=${renderer.callToAction})")
                loaded = renderer
            }
            override fun onAdLoadFailed(error: AdnAdError) = println("  native.onAdLoadFailed(${error.errorMessage})")
            override fun onAdImpression() { impressions++; println("  native.onAdImpression") }
            override fun onAdClicked() { clicks++; println("  native.onAdClicked") }
        }, null)
        native.load(AdnAdRequest.AdBidFetchRequest(AdnAdPlacement.NATIVE))
        awaitMain { loaded != null }
        val renderer = loaded!!
        val root = FrameLayout(app)
        app.setContentView(root)
        // This assumes the native ad has a main media view and throws if it does not.
        val media = renderer.mainMediaView!!
        // The 320×180 px size gives the media view a nonzero area once it is laid out, so tap
        // lands at its centre, (160, 90).
        root.addView(media, FrameLayout.LayoutParams(320, 180))
        renderer.privacyView?.let { root.addView(it) }
        // awaitIdleFrames runs the main looper 50 ms at a time until the listener has counted an
        // impression from the attached views.
        host.awaitIdleFrames { impressions > 0 }
        tap(media)
        host.awaitIdleFrames { clicks > 0 }
        println("  the click opened ${shadowOf(app).nextStartedActivity?.dataString}")
        native.destroy()

        println("-- publisher signals event")
        AdnFacade.sendEvent("""{"event":"level_up","level":13}""")
        server.awaitReceived("/events")

        println("-- what the stand-in ad server received")
        host.printReceived(server, "/ads", "/media/", "/track/")
        server.received("/events").forEach { println("  server got POST /events ${it.body}") }
    }

    /**
     * Sends ACTION_DOWN and then ACTION_UP 50 ms later at the same centre point, so the view sees
     * a tap rather than a drag.
     */
    private fun tap(view: View) {
        val time = SystemClock.uptimeMillis()
        val x = view.width / 2f
        val y = view.height / 2f
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
    }
}
