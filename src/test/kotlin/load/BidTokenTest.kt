package load

import android.content.ContextWrapper
import android.util.Base64
import app.ads.SdkSettings
import display.BidTokenRequest
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnBidTokenCallback
import io.adn.sdk.publisher.AdnInitializationCallback
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sdk.facade.SdkStarter

@RunWith(RobolectricTestRunner::class)
class BidTokenTest {

    @After
    fun tearDown() = SdkSettings.config().setTestMode(false)

    @Test
    fun tokenWaitsForTheStartAndCarriesTheSettings() {
        val starter = SdkStarter()
        var token: String? = null
        BidTokenRequest(AdnAdPlacement.REWARDED, AdnBidTokenCallback { token = it }, starter).load()
        awaitMain { true }
        assertNull(token)

        SdkSettings.config().setTestMode(true)
        SdkSettings.config().setExtra("level", 7)
        starter.initialize(RuntimeEnvironment.getApplication(), AdnInitializationCallback {})
        awaitMain { token != null }

        val fields = Json.parseToJsonElement(String(Base64.decode(token, Base64.URL_SAFE))).jsonObject
        assertEquals("rewarded", fields["placement"]!!.jsonPrimitive.content)
        assertEquals("true", fields["testMode"]!!.jsonPrimitive.content)
        assertEquals("7", fields["extras"]!!.jsonObject["level"]!!.jsonPrimitive.content)
        assertEquals(RuntimeEnvironment.getApplication().packageName, fields["app"]!!.jsonObject["bundleId"]!!.jsonPrimitive.content)
    }

    @Test
    fun tokenIsEmptyWhenTheStartFails() {
        val starter = SdkStarter()
        starter.initialize(ContextWrapper(null), AdnInitializationCallback {})
        var token: String? = null
        BidTokenRequest(AdnAdPlacement.INTERSTITIAL, AdnBidTokenCallback { token = it }, starter).load()
        awaitMain { token != null }
        assertEquals("", token)
    }
}
