/*
 * Implements every DiagnosticReporter call as an empty body. Callers can report without checking
 * whether diagnostics are on, and nothing is kept, sent or thrown.
 */
package diagnostics

import errors.AdError
import io.adn.sdk.publisher.AdnAdPlacement
import sdk.telemetry.DiagnosticEvent

/**
 * The reporter while diagnostics are off: it records nothing.
 */
class DisabledEnvironment : DiagnosticReporter {
    override fun setPlacement(placement: AdnAdPlacement) {}

    override fun startSession() {}

    override fun reportStart(event: DiagnosticEvent) {}

    override fun reportSuccess(event: DiagnosticEvent) {}

    override fun reportFailure(event: DiagnosticEvent, error: AdError) {}

    override fun reportEvent(event: DiagnosticEvent) {}
}
