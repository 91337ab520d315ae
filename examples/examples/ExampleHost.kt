/*
 * The Android host that both examples run in: Robolectric stands in for the device. It starts the
 * activity that an ad asks for, plays the video scene through the VideoView's and MediaPlayer's
 * shadows (Robolectric decodes no video), and waits on the main looper. Nothing here is SDK code.
 */
package examples

import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.VideoView
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import io.adn.sdk.internal.ui.fullscreen.FullscreenAdActivity
import full.PageLoadingWebView
import load.awaitMain
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import stubs.server.AdServer
import java.time.Duration

class ExampleHost(private val compose: ComposeTestRule, private val host: Activity) {

    /** Runs the main looper's clock 50 ms at a time until [done] holds (at most 20 s). */
    fun awaitIdleFrames(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    /** Starts the fullscreen activity that a show() asked the host for. */
    fun startShownActivity(): Activity {
        compose.mainClock.autoAdvance = false
        var started: Intent? = null
        awaitMain { shadowOf(host).nextStartedActivity?.also { started = it } != null }
        return Robolectric.buildActivity(FullscreenAdActivity::class.java, started).setup().get()
    }

    fun <T : View> waitForView(activity: Activity, type: Class<T>): T {
        var view: T? = null
        awaitMain {
            compose.mainClock.advanceTimeByFrame()
            compose.waitForIdle()
            view = activity.window.decorView.find(type)
            view != null
        }
        return view!!
    }

    /** Draws the video scene's first frame; [complete] plays it to its end. */
    fun playVideo(activity: Activity, complete: Boolean = false) {
        val video = waitForView(activity, VideoView::class.java)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), ShadowMediaPlayer.MediaInfo(1_000, 0))
        val player = MediaPlayer().apply { setDataSource(VIDEO); prepare() }
        shadowOf(video).onPreparedListener.onPrepared(player)
        shadowOf(player).invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0)
        if (complete) shadowOf(player).invokeCompletionListener()
        compose.waitForIdle()
    }

    /** Waits out the close button's countdown, then taps it. */
    fun close(afterSeconds: Int) {
        compose.waitForIdle()
        compose.mainClock.advanceTimeBy(afterSeconds * 1_000L + 100)
        compose.onNodeWithContentDescription("close").performClick()
        compose.mainClock.advanceTimeBy(1_100)
        compose.waitForIdle()
    }

    /** The HTML end card's page finishes loading, as it does on a device while the video plays. */
    fun loadHtmlEndCard() {
        awaitMain { compose.mainClock.advanceTimeByFrame(); PageLoadingWebView.loading != null }
        val webView = PageLoadingWebView.loading!!.also { PageLoadingWebView.loading = null }
        shadowOf(webView).webViewClient.onPageFinished(webView, null)
    }

    /** The HTML end card, shown once its page has loaded: the playable closes it through mraid://close. */
    @Suppress("DEPRECATION")
    fun closeHtmlEndCard(activity: Activity) {
        val webView = waitForView(activity, WebView::class.java)
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "mraid://close")
        awaitMain { activity.isFinishing }
    }

    /** What the stand-in ad server received, one line a request. */
    fun printReceived(server: AdServer, vararg paths: String) = paths.forEach { path ->
        server.received(path).forEach { println("  server got ${it.method} ${it.path}${it.query?.let { q -> "?$q" } ?: ""}") }
    }

    private fun <T : View> View.find(type: Class<T>): T? = when {
        type.isInstance(this) -> type.cast(this)
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(type) }
        else -> null
    }

    private companion object {
        const val VIDEO = "example-video"
    }
}
