package core

import app.ads.locator.ServiceLocator
import diagnostics.DisabledEnvironment
import diagnostics.EnabledEnvironment
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnInitializationCallback
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sdk.facade.AdnFacade
import sdk.telemetry.DiagnosticEvent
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
        AdnFacade.setTestMode(false)
        server.close()
    }

    @Test
    fun diagnosticsAreOffByDefaultAndReachTheServerInTestMode() {
        AdnFacade.setTestMode(false)
        assertTrue(ServiceLocator.getComponent().getEnvironment() is DisabledEnvironment)

        AdnFacade.setTestMode(true)
        val reporter = ServiceLocator.getComponent().getEnvironment()
        assertTrue(reporter is EnabledEnvironment)
        reporter.setPlacement(AdnAdPlacement.REWARDED)
        reporter.reportStart(DiagnosticEvent.AdRequestEvent())

        val posted = server.awaitReceived("/diagnostics").flatMap {
            Json.parseToJsonElement(it.body).jsonObject["events"]!!.jsonArray
        }.map { it.jsonObject }
        val record = posted.single { it["eventType"]!!.jsonPrimitive.content == "ad_request_start" }
        assertEquals("rewarded", record["adFormat"]!!.jsonPrimitive.content)
        assertTrue(record["sdkSessionId"]!!.jsonPrimitive.content.isNotEmpty())
    }

    @Test
    fun recordsOfARefusedPostGoWithTheNextOne() {
        val answers = AtomicInteger()
        server.route("/diagnostics") { AdServer.Answer(if (answers.getAndIncrement() == 0) 503 else 204) }
        AdnFacade.setTestMode(true)
        val reporter = ServiceLocator.getComponent().getEnvironment()
        reporter.reportStart(DiagnosticEvent.AdRequestEvent())
        server.awaitReceived("/diagnostics", 1)
        reporter.reportSuccess(DiagnosticEvent.AdRequestEvent())

        val second = server.awaitReceived("/diagnostics", 2)[1]
        val types = Json.parseToJsonElement(second.body).jsonObject["events"]!!.jsonArray
            .map { it.jsonObject["eventType"]!!.jsonPrimitive.content }
        // The refused record is kept and goes first (older undelivered ones may precede it).
        assertEquals(listOf("ad_request_start", "ad_request_success"), types.takeLast(2))
    }
}
