/*
 * Checks the SDK start through the facade and through a separate SdkStarter. A success is reported
 * to every initialize call, and the SDK info shows the version and state. A real ad view is handed
 * out once the SDK has started, a failed start stays failed, and the facade's logging setting
 * gates output. statuses returns its list right after the start call, so the assertions see only
 * the statuses delivered before that call returns.
 */
package core

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.util.Log
import display.AdView
import io.adn.sdk.publisher.AdnAdError
import io.adn.sdk.publisher.AdnAdInfo
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnFullscreenAdListener
import io.adn.sdk.publisher.AdnInitializationCallback
import io.adn.sdk.publisher.AdnInitializationStatus
import kotlinx.coroutines.runBlocking
import logging.Logger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import sdk.facade.AdnFacade
import sdk.facade.SdkStarter

@RunWith(RobolectricTestRunner::class)
class SdkStartTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    private fun statuses(start: (AdnInitializationCallback) -> Unit) =
        mutableListOf<AdnInitializationStatus>().also { list -> start(AdnInitializationCallback { list.add(it) }) }

    @Test
    fun startReportsSuccessThenTheStoredStatusAndBuildsTheAds() {
        val first = statuses { AdnFacade.initialize(context, it) }
        // A second initialize call also gets Success, from the stored status.
        val second = statuses { AdnFacade.initialize(context, it) }

        assertEquals(listOf(AdnInitializationStatus.Success), first)
        assertEquals(listOf(AdnInitializationStatus.Success), second)
        assertTrue(AdnFacade.isInitialized())
        assertTrue(AdnFacade.getSdkInfo().contains("4.30.0"))
        assertTrue(AdnFacade.getSdkInfo().contains("initialized: true"))

        // After the start the facade hands out the component's ad, not the inert NoOpAd.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val ad = AdnFacade.createFullscreenAd(AdnAdPlacement.INTERSTITIAL, activity, SilentListener)
        assertTrue(ad is AdView)
    }

    @Test
    fun failedStartReportsFailureAndIsNotRetried() {
        // A starter of its own keeps this failure away from the facade that other tests use.
        val starter = SdkStarter()
        // A context with no base makes the component's build throw.
        val failed = statuses { starter.initialize(ContextWrapper(null), it) }
        // A valid context afterwards still gets Failure, because the failed state is kept.
        val again = statuses { starter.initialize(context, it) }

        assertEquals(listOf(AdnInitializationStatus.Failure), failed)
        assertEquals(listOf(AdnInitializationStatus.Failure), again)
        assertFalse(starter.isReady())
        // awaitReady also resolves to the stored Failure.
        assertEquals(AdnInitializationStatus.Failure, runBlocking { starter.awaitReady() })
    }

    @Test
    fun loggingSettingGatesTheOutput() {
        ShadowLog.clear()
        // With logging off, the next line must not appear in the log.
        AdnFacade.setLoggingEnabled(false)
        Logger.info("hidden line")
        AdnFacade.setLoggingEnabled(true)
        Logger.info("shown line")
        // Logging is switched off again so that later tests start without log output.
        AdnFacade.setLoggingEnabled(false)

        val messages = ShadowLog.getLogs().filter { it.type == Log.INFO }.map { it.msg }
        assertFalse("hidden line" in messages)
        assertTrue("shown line" in messages)
    }

    /**
     * Ignores every callback, because the test only checks the ad's type.
     */
    private object SilentListener : AdnFullscreenAdListener {
        override fun onAdLoaded(adInfo: AdnAdInfo) {}
        override fun onAdLoadFailed(error: AdnAdError) {}
        override fun onAdImpression(adInfo: AdnAdInfo?) {}
        override fun onAdShown(adInfo: AdnAdInfo?) {}
        override fun onAdShowFailed(adInfo: AdnAdInfo?, error: AdnAdError) {}
        override fun onAdClicked(adInfo: AdnAdInfo?) {}
        override fun onAdClosed(adInfo: AdnAdInfo?) {}
    }
}
