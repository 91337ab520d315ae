/*
 * Drives UnityPluginManager's load path and reads the JSON event strings it hands to the callback
 * passed to initialize. awaitEvent runs the main looper until some event contains the quoted name,
 * then parses the newest such event. The test covers a load made before initialize, which is only
 * logged. It then covers an interstitial load, a rewarded no-fill and a reload after that failure.
 */
package load

import android.app.Activity
import com.unity3d.player.UnityPlayer
import io.adn.unityplugin.internal.UnityPluginManager
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import stubs.server.AdServer
import java.util.concurrent.CopyOnWriteArrayList

// Its own Robolectric sandbox (a distinct config), so the SDK starts out not initialized here.
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["load"])
class UnityLoadTest {
    /**
     * The server is built with the test instance, so each test gets its own server, which tearDown
     * closes.
     */
    private val server = AdServer.start()
    private val events = CopyOnWriteArrayList<String>()

    @After
    fun tearDown() = server.close()

    /**
     * Matching the name with its quotes finds it only as a whole JSON string, not inside a longer
     * one.
     */
    private fun awaitEvent(name: String): JsonObject {
        awaitMain { events.any { "\"$name\"" in it } }
        // The last match is parsed, so a repeated event yields its newest copy.
        return Json.parseToJsonElement(events.last { "\"$name\"" in it }).jsonObject
    }

    @Test
    fun loadsSendTheLoadEventsAndAFailedLoadClearsTheAd() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val manager = UnityPluginManager()

        // Before initialize, the load is only logged under the AdnSdk tag: no ad becomes ready and
        // no /ads request is sent.
        manager.loadInterstitial()
        assertTrue(ShadowLog.getLogsForTag("AdnSdk").any { "loadInterstitial()" in it.msg })
        assertFalse(manager.isInterstitialReady())
        assertTrue(server.received("/ads").isEmpty())

        manager.initialize { events.add(it) }
        manager.loadInterstitial()
        val loaded = awaitEvent("OnInterstitialLoadedEvent")
        assertEquals("interstitial", loaded["adFormat"]!!.jsonPrimitive.content)
        // revenue carries the same 1.25 price that the interstitial reports through the facade.
        assertEquals(1.25, loaded["revenue"]!!.jsonPrimitive.content.toDouble(), 0.0)
        assertEquals(loaded["id"]!!.jsonPrimitive.content + "-video", loaded["creativeId"]!!.jsonPrimitive.content)
        assertTrue(manager.isInterstitialReady())

        server.ads.unfilled += "rewarded"
        manager.loadRewardedAd()
        assertEquals("204", awaitEvent("OnRewardedAdLoadFailedEvent")["errorCode"]!!.jsonPrimitive.content)
        assertFalse(manager.isRewardedAdReady())

        // The failed instance was cleared, so the next load makes a new one that loads.
        server.ads.unfilled.clear()
        manager.loadRewardedAd()
        assertEquals("rewarded", awaitEvent("OnRewardedAdLoadedEvent")["adFormat"]!!.jsonPrimitive.content)
        assertTrue(manager.isRewardedAdReady())
        // The newest /ads request's token names the rewarded placement, so the reload sent a fresh
        // request.
        assertEquals("rewarded", server.ads.token(server.received("/ads").last())["placement"]!!.jsonPrimitive.content)
    }
}
