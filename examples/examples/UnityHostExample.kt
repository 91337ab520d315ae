/*
 * Example: plays the Unity side of the plugin. It sets UnityPlayer.currentActivity as the engine
 * would, implements AdnUnityCallback by printing each JSON event, and calls UnityPluginManager as a
 * game's C# bridge does. Run: mvn -B -ntp -q test -Dtest=UnityHostExample
 */
package examples

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.unity3d.player.UnityPlayer
import io.adn.unityplugin.internal.UnityPluginManager
import io.adn.unityplugin.publisher.AdnUnityCallback
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import full.PageLoadingWebView
import load.awaitMain
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import stubs.server.AdServer

/**
 * Uses the same PageLoadingWebView shadow as PublisherAppExample, so ExampleHost can finish the
 * HTML end card's page load.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PageLoadingWebView::class])
class UnityHostExample {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun run() = AdServer.start().use { server ->
        val game = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // The activity is set here before UnityPluginManager is created, as the engine would have
        // it set.
        UnityPlayer.currentActivity = game
        val host = ExampleHost(compose, game)
        val manager = UnityPluginManager()
        // The callback only prints each JSON string, so the test waits on the manager's own state
        // instead of on events.
        val unity = AdnUnityCallback { json -> println("Unity got $json") }

        println("-- loadInterstitial before initialize")
        manager.loadInterstitial()
        // ShadowLog collects the SDK's log lines under the tag AdnSdk, including any that this
        // early call wrote.
        ShadowLog.getLogsForTag("AdnSdk").forEach { println("  log: ${it.msg}") }

        println("-- initialize, then the setters")
        manager.initialize(unity)
        // The setters below run only once isInitialized is true.
        awaitMain { manager.isInitialized() }
        manager.setVerboseLogging(true)
        manager.setSdkParameter("level", "12")
        manager.setPublisherSignal("age", "30")
        manager.setPublisherSignals("""{"vip":true}""")
        manager.setPublisherSignalsContext("main_menu")
        println("  ${manager.logSdkDebugInfo()}")

        println("-- loadInterstitial, showInterstitial, close the video and the end card")
        manager.loadInterstitial()
        awaitMain { manager.isInterstitialReady() }
        manager.showInterstitial()
        val interstitial = host.startShownActivity()
        host.playVideo(interstitial)
        host.close(afterSeconds = 5)
        // afterSeconds = 0 advances only 0 × 1000 + 100 = 100 ms, so the end card's close is
        // tapped without waiting out a countdown.
        host.close(afterSeconds = 0)
        // The test waits for the activity to finish, because the printing callback records nothing
        // it could poll.
        awaitMain { interstitial.isFinishing }
        println("  isInterstitialReady after the close: ${manager.isInterstitialReady()}")

        println("-- loadRewardedAd, showRewardedAd, watch to the end, close the HTML end card")
        manager.loadRewardedAd()
        awaitMain { manager.isRewardedAdReady() }
        manager.showRewardedAd()
        val rewarded = host.startShownActivity()
        host.loadHtmlEndCard()
        host.playVideo(rewarded, complete = true)
        host.closeHtmlEndCard(rewarded)
        // The test takes the end of the rewarded show to be the moment isRewardedAdReady turns
        // false.
        awaitMain { !manager.isRewardedAdReady() }

        println("-- what the stand-in ad server received")
        host.printReceived(server, "/ads", "/media/", "/track/")
    }
}
