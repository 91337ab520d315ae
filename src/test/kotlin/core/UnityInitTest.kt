/*
 * Checks the Unity plugin bridge. Initialization sends one JSON OnSdkInitializedEvent through the
 * Unity callback. The relay turns only a Failure into an unsuccessful event and ignores
 * Initializing. The plugin setters store converted values in the SDK settings. events collects
 * each string the callback receives.
 */
package core

import android.app.Activity
import app.ads.SdkSettings
import com.unity3d.player.UnityPlayer
import io.adn.sdk.publisher.AdnInitializationStatus
import io.adn.unityplugin.internal.UnityPluginManager
import io.adn.unityplugin.internal.listeners.InitializationCallback
import io.adn.unityplugin.publisher.AdnUnityCallback
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UnityInitTest {
    private val events = mutableListOf<String>()
    private val callback = AdnUnityCallback { events.add(it) }

    @After
    fun tearDown() {
        // SdkSettings.config() is reached statically, so test mode is reset to keep the flag set
        // here from carrying into later tests.
        SdkSettings.config().setTestMode(false)
    }

    @Test
    fun initializeSendsTheInitializedEvent() {
        // The manager is given a set-up activity through UnityPlayer.currentActivity before it
        // starts.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val manager = UnityPluginManager()

        manager.initialize(callback)

        assertEquals(listOf("""{"name":"OnSdkInitializedEvent","isSuccessfullyInitialized":true}"""), events)
        assertTrue(manager.isInitialized())
    }

    @Test
    fun failedStartSendsUnsuccessfulEventAndOtherStatusesNothing() {
        val relay = InitializationCallback(callback)
        relay.onCompletion(AdnInitializationStatus.Initializing)
        relay.onCompletion(AdnInitializationStatus.Failure)

        assertEquals(listOf("""{"name":"OnSdkInitializedEvent","isSuccessfullyInitialized":false}"""), events)
    }

    @Test
    fun settersReachTheSdkSettingsWithConvertedValues() {
        val manager = UnityPluginManager()
        manager.setTestMode(true)
        manager.setSdkParameter("flag", "true")
        // "1e3" is stored as the Float 1000.0, and "true" in the line above as a Boolean.
        manager.setSdkParameter("ratio", "1e3")
        manager.setPublisherSignal("age", "30")
        manager.setPublisherSignalsContext("shop")

        assertTrue(SdkSettings.config().isTestMode())
        assertEquals(true, SdkSettings.config().extras()["flag"])
        assertEquals(1000.0f, SdkSettings.config().extras()["ratio"])
        val signals = SdkSettings.signals().signals()!!
        assertEquals("30", signals["age"]!!.jsonPrimitive.content)
        // The publisher signal "30" is stored as a JSON number, not as a string.
        assertTrue(signals["age"]!!.jsonPrimitive.isString.not())
        assertEquals("shop", signals["signalsContext"]!!.jsonPrimitive.content)
    }
}
