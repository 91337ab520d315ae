/*
 * Fires each tracker URL as an HTTP GET on an IO coroutine and reports the start and the outcome
 * of every hit to the diagnostic reporter. Each post gets its own coroutine under a SupervisorJob,
 * so one failed hit does not cancel the others, and post returns without waiting for the hit.
 */
package tracking

import app.ads.persistence.LocalCache
import diagnostics.DiagnosticReporter
import errors.AdError
import errors.AdErrorType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import logging.Logger
import sdk.telemetry.DiagnosticEvent
import java.net.HttpURLConnection
import java.net.URL

/**
 * Hits tracker URLs (HTTP GET) off the main thread and reports each hit to diagnostics.
 */
class EventBus(
    private val eventStore: LocalCache,
    private val diagnosticReporter: DiagnosticReporter,
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun post(url: String) {
        scope.launch {
            val event = DiagnosticEvent.TrackerSendEvent(url)
            diagnosticReporter.reportStart(event)
            // Any exception from the connection or the status check is caught here, logged, and
            // reported as an AdRenderingError with its message.
            runCatching { hit(url) }
                .onSuccess { diagnosticReporter.reportSuccess(event) }
                .onFailure {
                    Logger.error(TAG, it)
                    diagnosticReporter.reportFailure(event, AdError(AdErrorType.AdRenderingError, it.message))
                }
        }
    }

    private fun hit(url: String) {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            // Reading responseCode sends the request; the response body is never read.
            val code = connection.responseCode
            // Redirect codes up to 399 count as success. A 404 throws IllegalStateException and
            // ends in the failure report.
            check(code in 200..399) { "Tracker $url answered $code" }
        } finally {
            connection.disconnect()
        }
    }

    private companion object {
        const val TAG = "EventBus"
        const val TIMEOUT_MS = 10_000
    }
}
