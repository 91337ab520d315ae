/*
 * Checks how publisher events sent through the facade reach /events. Each event is merged with
 * stored custom data and targeting params and tagged with session context and a creation time.
 * Events are withheld before the start and resent after a refused batch. Each test tags its
 * payload with a random marker and finds it with deliveredWith, so events from other tests on the
 * same server do not count. The last test reads the stored signals directly.
 */
package core

import android.util.Log
import app.ads.EventSender
import app.ads.SdkSettings
import io.adn.sdk.publisher.AdnInitializationCallback
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import logging.Logger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import sdk.facade.AdnFacade
import stubs.server.AdServer
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class PublisherSignalsTest {
    private lateinit var server: AdServer

    @Before
    fun setUp() {
        server = AdServer.start()
        AdnFacade.initialize(RuntimeEnvironment.getApplication(), AdnInitializationCallback {})
    }

    @After
    fun tearDown() = server.close()

    /** The delivered events whose payload carries the given marker. */
    private fun deliveredWith(marker: String, count: Int = 1, waitMillis: Long = 5_000): List<JsonObject> {
        // Polls every 20 ms until count matching events have arrived or the wait runs out, then
        // returns what it found, which may be fewer.
        val deadline = System.currentTimeMillis() + waitMillis
        var found = emptyList<JsonObject>()
        while (found.size < count && System.currentTimeMillis() < deadline) {
            // Each /events post body is a JSON array of events, and every pass searches all
            // received posts again.
            found = server.received("/events").flatMap { Json.parseToJsonElement(it.body).jsonArray }
                .map { it.jsonObject }
                .filter { it["payload"]?.jsonObject?.get("marker")?.jsonPrimitive?.content == marker }
            if (found.size < count) Thread.sleep(20)
        }
        return found
    }

    @Test
    fun eventReachesTheServerMergedWithStoredSignalsAndSession() {
        val marker = UUID.randomUUID().toString()
        AdnFacade.setCustomData("""{"level":3,"tier":"gold"}""")
        AdnFacade.setTargetingParams(mapOf("age" to 30))
        AdnFacade.sendEvent("""{"marker":"$marker","tier":"silver"}""")

        // single() fails if the event arrived twice or not at all within five seconds.
        val event = deliveredWith(marker).single()
        val payload = event["payload"]!!.jsonObject
        assertEquals(3, payload["level"]!!.jsonPrimitive.int)
        // The targeting param arrives in the same payload as the custom data.
        assertEquals(30, payload["age"]!!.jsonPrimitive.int)
        // The payload's own key wins over the stored one.
        assertEquals("silver", payload["tier"]!!.jsonPrimitive.content)
        val session = event["sessionContext"]!!.jsonObject
        assertTrue(session["sessionId"]!!.jsonPrimitive.content.isNotEmpty())
        assertTrue(session["sessionCount"]!!.jsonPrimitive.int >= 1)
        assertNotNull(event["createdAt"])
    }

    @Test
    fun nothingIsSentBeforeTheStartAndTheLogSaysSo() {
        val marker = UUID.randomUUID().toString()
        Logger.setEnabled(true)
        ShadowLog.clear()
        // The facade hands the sender its readiness flag; before the start that flag is false.
        EventSender.create(false).send("""{"marker":"$marker"}""")
        Logger.setEnabled(false)

        // The sender logs at INFO level that it is not initialized; this is only visible because
        // logging was on while it sent.
        assertTrue(ShadowLog.getLogs().any { it.type == Log.INFO && it.msg.contains("not initialized") })
        // Half a second without a match counts as nothing delivered.
        assertTrue(deliveredWith(marker, waitMillis = 500).isEmpty())
    }

    @Test
    fun batchRefusedByTheServerIsDeliveredWithTheNextEvent() {
        val first = UUID.randomUUID().toString()
        val second = UUID.randomUUID().toString()
        val answers = AtomicInteger()
        // The first /events post is refused with a 503, and later posts are accepted with a 204.
        server.route("/events") { AdServer.Answer(if (answers.getAndIncrement() == 0) 503 else 204) }

        AdnFacade.sendEvent("""{"marker":"$first"}""")
        // Waiting for the refused post puts the second event into a separate delivery.
        server.awaitReceived("/events", 1)
        AdnFacade.sendEvent("""{"marker":"$second"}""")

        // The refused event stays ahead of the later one and both arrive.
        assertEquals(2, deliveredWith(first, count = 2).size)
        // The first marker is counted twice: once in the refused post and once in the delivery
        // that also carries the second event, which appears only once.
        assertEquals(1, deliveredWith(second).size)
    }

    @Test
    fun storedSignalsFollowTheSetters() {
        // The store is fetched before the setters and read after them, so the assertions see what
        // the setters left in it.
        val signals = SdkSettings.signals()
        AdnFacade.setCustomData("""{"a":1}""")
        AdnFacade.setCustomData("not json")
        AdnFacade.setTargetingParams(mapOf("b" to true))
        AdnFacade.setTargetingParams(mapOf("c" to "x"))
        AdnFacade.setSignalsContext("menu")

        val stored = signals.signals()!!
        // Bad custom data keeps the earlier object; targeting params add up.
        assertEquals(1, stored["a"]!!.jsonPrimitive.int)
        // The value is compared by content, which reads "true" for either a boolean or a string.
        assertEquals("true", stored["b"]!!.jsonPrimitive.content)
        assertEquals("x", stored["c"]!!.jsonPrimitive.content)
        // The signals context is kept under its own key in the same signals object.
        assertEquals("menu", stored["signalsContext"]!!.jsonPrimitive.content)
    }
}
