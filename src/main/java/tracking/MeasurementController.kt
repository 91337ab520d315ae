package tracking

import android.view.View
import diagnostics.DiagnosticReporter
import imaging.AdImageLoader
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import logging.Logger
import sdk.telemetry.DiagnosticEvent

/**
 * The measurement session of a native media asset: it is registered for the asset's key, watches
 * the attached view, and on the impression fires the ad's measurement [tracking] URLs once.
 */
open class MeasurementController(
    private val imageLoader: AdImageLoader,
    private val tracking: List<*>,
    private val diagnosticReporter: DiagnosticReporter,
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private var view: WeakReference<View>? = null
    private var key: String? = null
    private var started = false
    private var impressionTracked = false

    fun attach(view: View) {
        this.view = WeakReference(view)
    }

    fun register(key: String) {
        this.key = key
    }

    fun watch(key: String) {
        log("watching $key")
    }

    fun begin() {
        if (key == null || started) return
        started = true
        diagnosticReporter.reportEvent(DiagnosticEvent.OmidSessionEvent(sessionType()))
    }

    protected open fun sessionType(): String = "native_display"

    /**
     * Counts only for a session that has begun on an attached ad view.
     */
    fun trackImpression() {
        if (!started || impressionTracked || view?.get() == null) return
        impressionTracked = true
        tracking.filterIsInstance<String>().forEach(::send)
    }

    protected fun log(message: String) = Logger.log("Measurement", "$key: $message")

    private fun send(url: String) {
        scope.launch { runCatching { imageLoader.scriptLoader.get(url) }.onFailure { Logger.error("Measurement", it) } }
    }

    fun release() {
        started = false
        view = null
        scope.cancel()
    }
}
