/*
 * Checks that a bid token asked for before the SDK starts is held until initialize. The token
 * decodes from URL-safe Base64 to JSON that carries the placement, the settings made before the
 * start and the app's bundle id. A start that fails must give an empty token.
 */
package load

import android.content.ContextWrapper
import android.os.Looper
import android.util.Base64
import display.BidTokenRequest
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnBidTokenCallback
import io.adn.sdk.publisher.AdnInitializationCallback
import io.adn.sdk.publisher.AdnMediationType
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import sdk.facade.AdnFacade
import sdk.facade.SdkStarter

// Its own Robolectric sandbox (a config no other test has), so the facade's SDK starts out not initialized here.
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["load.BidTokenTest"])
class BidTokenTest {

    @Test
    fun tokenWaitsForTheStartAndCarriesTheSettings() {
        var token: String? = null
        AdnFacade.requestBidToken(AdnAdPlacement.REWARDED) { token = it }
        // Running all queued main-thread work and still seeing null shows that the request is held
        // while the SDK is not started.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(token)

        // These settings come after the request, so finding them in the token shows that it is
        // built when the start completes.
        AdnFacade.setTestMode(true)
        AdnFacade.setExtra("level", 7)
        AdnFacade.setMediationType(AdnMediationType.LevelPlay)
        AdnFacade.setPrivacyMode(true)
        AdnFacade.initialize(RuntimeEnvironment.getApplication(), AdnInitializationCallback {})
        awaitMain { token != null }

        // jsonPrimitive.content reads true and 7 as "true" and "7" whether the JSON holds them as
        // strings or as literals.
        val fields = Json.parseToJsonElement(String(Base64.decode(token, Base64.URL_SAFE))).jsonObject
        assertEquals("rewarded", fields["placement"]!!.jsonPrimitive.content)
        assertEquals("true", fields["testMode"]!!.jsonPrimitive.content)
        assertEquals("LevelPlay", fields["mediation"]!!.jsonPrimitive.content)
        assertEquals("true", fields["privacyMode"]!!.jsonPrimitive.content)
        assertEquals("7", fields["extras"]!!.jsonObject["level"]!!.jsonPrimitive.content)
        assertEquals(RuntimeEnvironment.getApplication().packageName, fields["app"]!!.jsonObject["bundleId"]!!.jsonPrimitive.content)
    }

    @Test
    fun tokenIsEmptyWhenTheStartFails() {
        val starter = SdkStarter()
        // A ContextWrapper with no base context fails any call that reaches it, so this start
        // fails.
        starter.initialize(ContextWrapper(null), AdnInitializationCallback {})
        var token: String? = null
        BidTokenRequest(AdnAdPlacement.INTERSTITIAL, AdnBidTokenCallback { token = it }, starter).load()
        awaitMain { token != null }
        // A failed start gives an empty string rather than null, which is what lets awaitMain end.
        assertEquals("", token)
    }
}
