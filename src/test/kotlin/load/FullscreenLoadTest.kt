/*
 * Loads interstitial and rewarded ads through AdnFacade against an AdServer that is started before
 * each test and closed after it. It checks the AdnAdInfo reported, the JSON body posted to /ads
 * and which media the load fetched. load() creates the ad on a Robolectric activity with a new
 * LoadListener, starts a bid-fetch load and runs the main looper until the listener has heard
 * either outcome. It returns both, so a test can read the ad or the error. The last test swaps
 * routes and the server URL property to map each failure to an AdLoadException code.
 */
package load

import ad.error.AdLoadException
import android.app.Activity
import app.ads.core.NetworkConfig
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnAdRequest
import io.adn.sdk.publisher.AdnFullscreenAd
import io.adn.sdk.publisher.AdnInitializationCallback
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sdk.facade.AdnFacade
import stubs.server.AdServer
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class FullscreenLoadTest {
    private lateinit var server: AdServer
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        server = AdServer.start()
        AdnFacade.initialize(RuntimeEnvironment.getApplication(), AdnInitializationCallback {})
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() = server.close()

    private fun load(placement: AdnAdPlacement): Pair<AdnFullscreenAd, LoadListener> {
        val listener = LoadListener()
        val ad = AdnFacade.createFullscreenAd(placement, activity, listener)
        ad.load(AdnAdRequest.AdBidFetchRequest(placement))
        // awaitMain throws after 10 s if neither onAdLoaded nor onAdLoadFailed comes, so a hung
        // load fails the test instead of blocking it.
        awaitMain { listener.done }
        return ad to listener
    }

    @Test
    fun interstitialLoadPostsTheRequestDownloadsTheAssetsAndReportsTheAd() {
        val (ad, listener) = load(AdnAdPlacement.INTERSTITIAL)

        val info = listener.loaded!!
        assertEquals(1.25, info.price, 0.0)
        assertTrue(info.id.startsWith("ad-"))
        // The creative id is the ad id with "-video" appended, so an id of ad-1 gives ad-1-video.
        assertEquals("${info.id}-video", info.creativeId)
        assertTrue(listener.onMainThread)
        assertTrue(ad.isReady())

        // single() also fails if the load posted more or fewer than one /ads request.
        val request = Json.parseToJsonElement(server.received("/ads").single().body).jsonObject
        val slot = request["placements"]!!.jsonArray.single().jsonObject
        val video = slot["videoConfig"]!!.jsonObject
        assertEquals("video/mp4", video["globalVideoType"]!!.jsonArray[0].jsonPrimitive.content)
        val screen = activity.resources.displayMetrics
        assertEquals(screen.widthPixels to screen.heightPixels, video["screenWidth"]!!.jsonPrimitive.content.toInt() to video["screenHeight"]!!.jsonPrimitive.content.toInt())
        // Comparing with JsonNull requires the key to be sent as an explicit null; a missing key
        // would give Kotlin null and fail.
        assertEquals(JsonNull, slot["nativeTemplate"])
        // Interstitials ask for autoClose 0, while the rewarded test expects 1.
        assertEquals(0, slot["autoClose"]!!.jsonPrimitive.content.toInt())
        assertEquals("android", request["device"]!!.jsonObject["os"]!!.jsonPrimitive.content)
        assertEquals(activity.packageName, request["app"]!!.jsonObject["bundleId"]!!.jsonPrimitive.content)
        // The placement is also checked inside the token that the server decodes from that same
        // request.
        assertEquals("interstitial", server.ads.token(server.received("/ads").single())["placement"]!!.jsonPrimitive.content)
        // The progressive video and the image end card are fetched before onAdLoaded.
        assertEquals(1, server.received("/media/ad.mp4").size)
        assertEquals(1, server.received("/media/endcard.png").size)

        ad.destroy()
        assertFalse(ad.isReady())
    }

    @Test
    fun rewardedLoadAsksForAutoCloseAndFetchesTheHtmlEndCard() {
        // Streamed video and HTML are left at their URL: the ad loads with nothing downloaded.
        server.ads.streaming = true
        assertTrue(load(AdnAdPlacement.REWARDED).first.isReady())
        assertTrue(server.received("/media/").isEmpty())
        // Streaming is turned off again so that the second load downloads its assets.
        server.ads.streaming = false

        val (ad, listener) = load(AdnAdPlacement.REWARDED)

        assertEquals(2.5, listener.loaded!!.price, 0.0)
        assertTrue(ad.isReady())
        // last() is needed because this test made two /ads requests, and the first came from the
        // streaming load.
        val slot = Json.parseToJsonElement(server.received("/ads").last().body).jsonObject["placements"]!!.jsonArray[0].jsonObject
        assertEquals(1, slot["autoClose"]!!.jsonPrimitive.content.toInt())
        assertEquals(1, server.received("/media/endcard.html").size)
    }

    @Test
    fun noFillServerErrorsAndUnreadableAnswersFailTheLoad() {
        // Adding the placement name to unfilled makes the server answer without an ad; clearing it
        // lets later loads fill.
        server.ads.unfilled += "interstitial"
        val (noFill, noFillListener) = load(AdnAdPlacement.INTERSTITIAL)
        assertEquals(AdLoadException.NO_FILL, noFillListener.failed!!.errorCode)
        assertFalse(noFill.isReady())
        server.ads.unfilled.clear()

        // The ad answer is still fine, but its video download fails with 404. The load must
        // therefore fail as ASSET_ERROR rather than as a server error.
        server.route("/media/ad.mp4") { AdServer.Answer(404) }
        assertEquals(AdLoadException.ASSET_ERROR, load(AdnAdPlacement.INTERSTITIAL).second.failed!!.errorCode)

        // A local port nothing listens on: the request cannot connect.
        System.setProperty(NetworkConfig.SERVER_URL_PROPERTY, "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}")
        assertEquals(AdLoadException.NETWORK_ERROR, load(AdnAdPlacement.INTERSTITIAL).second.failed!!.errorCode)
        // The server URL is restored so that the remaining loads reach AdServer again.
        System.setProperty(NetworkConfig.SERVER_URL_PROPERTY, server.url)

        server.route("/ads") { AdServer.Answer(500, "down") }
        assertEquals(AdLoadException.SERVER_ERROR, load(AdnAdPlacement.INTERSTITIAL).second.failed!!.errorCode)

        // A 200 answer whose VAST element holds no ad must fail as INVALID_RESPONSE and carry a
        // message.
        server.route("/ads") { AdServer.Answer(200, """{"id":"x","content":"<VAST version=\"4.1\"></VAST>"}""") }
        val unreadable = load(AdnAdPlacement.INTERSTITIAL).second.failed!!
        assertEquals(AdLoadException.INVALID_RESPONSE, unreadable.errorCode)
        assertTrue(unreadable.errorMessage.isNotEmpty())
    }
}
