/*
 * Checks against a local ad server that a native ad's diagnostic records are posted to
 * /diagnostics only in test mode, and that a refused post's records are sent again. runNativeAd
 * takes one ad through load, handler binding and destroy. posts parses the events array of each
 * received post, and the tests wait until the expected records have arrived.
 */
package core

import android.app.Activity
import io.adn.sdk.publisher.AdnAdError
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnAdRequest
import io.adn.sdk.publisher.AdnClickElement
import io.adn.sdk.publisher.AdnInitializationCallback
import io.adn.sdk.publisher.AdnNativeAdListener
import io.adn.sdk.publisher.AdnNativeAdRenderer
import io.adn.sdk.publisher.AdnNativeInteractionHandler
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import load.awaitMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sdk.facade.AdnFacade
import stubs.server.AdServer
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class DiagnosticsTest {
    private lateinit var server: AdServer

    @Before
    fun setUp() {
        server = AdServer.start()
        AdnFacade.initialize(RuntimeEnvironment.getApplication(), AdnInitializationCallback {})
    }

    @After
    fun tearDown() {
        // Test mode is switched off so that a later test starts without it.
        AdnFacade.setTestMode(false)
        server.close()
    }

    /** Loads a native ad, binds the publisher's click handler (the ad is ready) and destroys the ad. */
    private fun runNativeAd() {
        var loaded: AdnNativeAdRenderer? = null
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val ad = AdnFacade.createNativeAd(activity, object : AdnNativeAdListener {
            override fun onAdLoaded(renderer: AdnNativeAdRenderer) { loaded = renderer }
            override fun onAdLoadFailed(error: AdnAdError) = Unit
        }, null)
        ad.load(AdnAdRequest.AdBidFetchRequest(AdnAdPlacement.NATIVE))
        // Waits until the listener has stored the renderer; the non-null assertion below depends
        // on this.
        awaitMain { loaded != null }
        loaded!!.bindInteractionHandler(object : AdnNativeInteractionHandler {
            override fun setOnAdElementClick(onClick: (AdnClickElement) -> Unit) = Unit
        })
        ad.destroy()
    }

    /** The records of each diagnostics post. */
    private fun posts() = server.received("/diagnostics").map { post ->
        Json.parseToJsonElement(post.body).jsonObject["events"]!!.jsonArray.map { it.jsonObject }
    }

    private fun JsonObject.text(key: String) = this[key]!!.jsonPrimitive.content

    @Test
    fun anAdsEventsReachTheServerInTestModeOnly() {
        // The first ad runs with test mode off, so none of its records should reach the server.
        runNativeAd()
        AdnFacade.setTestMode(true)
        // A video ad this time: its records tell it from the first ad, whose records would come first.
        server.ads.nativeVideo = true
        runNativeAd()

        // Waits for the second ad's destroy record, told apart by its video scene type, so that
        // all its records have been posted before they are counted.
        awaitMain { posts().flatten().any { it.text("eventType") == "ad_destroyed" && it["params"]!!.jsonObject.text("scene_type") == "video" } }
        val records = posts().flatten()
        // Exactly these two records, both from the second ad, show that the first ad posted
        // nothing.
        assertEquals(listOf("ad_ready_for_interaction", "ad_destroyed"), records.map { it.text("eventType") })
        assertTrue(records.all { it.text("adFormat") == "native" && it.text("sdkSessionId").isNotEmpty() })
    }

    @Test
    fun recordsOfARefusedPostGoWithTheNextOne() {
        val answers = AtomicInteger()
        // The first diagnostics post gets a 503, and every later one gets a 204.
        server.route("/diagnostics") { AdServer.Answer(if (answers.getAndIncrement() == 0) 503 else 204) }
        AdnFacade.setTestMode(true)
        runNativeAd()

        server.awaitReceived("/diagnostics", 2)
        // The destructuring needs at least two posts. The second post must begin with the refused
        // post's records, in the same order.
        val (refused, next) = posts()
        assertEquals(refused, next.take(refused.size))
    }
}
