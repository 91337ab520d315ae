package diagnostics

import errors.AdError
import io.adn.sdk.publisher.AdnAdPlacement
import sdk.telemetry.DiagnosticEvent

/**
 * Receives an ad's diagnostic events: a phase's start, its success or failure, and plain events.
 */
interface DiagnosticReporter {
    fun setPlacement(placement: AdnAdPlacement)

    /** Starts a new diagnostics session for one show of an ad. */
    fun startSession()

    fun reportStart(event: DiagnosticEvent)

    fun reportSuccess(event: DiagnosticEvent)

    fun reportFailure(event: DiagnosticEvent, error: AdError)

    fun reportEvent(event: DiagnosticEvent)
}
