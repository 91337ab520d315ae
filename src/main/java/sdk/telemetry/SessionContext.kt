/*
 * Identifies the SDK session an event belongs to: its id, count and start date.
 */
package sdk.telemetry

internal data class SessionContext(
    val sessionId: String,
    val sessionCount: Int,
    val sessionStartDate: String,
)
