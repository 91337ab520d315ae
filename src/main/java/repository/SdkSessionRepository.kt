package repository

import datasource.SettingsStore
import sdk.telemetry.SessionContext
import util.IdGenerator
import util.TimeUtils

/**
 * The SDK session: a new one starts with each SDK start, and the count of sessions is kept in the
 * settings across app runs.
 */
internal class SdkSessionRepository(private val settings: SettingsStore) {
    @Volatile
    private var current: SessionContext? = null

    @Synchronized
    fun startSession(): SessionContext {
        val count = settings.getInt(SESSION_COUNT_KEY, 0) + 1
        settings.putInt(SESSION_COUNT_KEY, count)
        return SessionContext(
            sessionId = IdGenerator.newId(),
            sessionCount = count,
            sessionStartDate = TimeUtils.utcNow(),
        ).also { current = it }
    }

    /**
     * Starts a session if none has started yet.
     */
    fun sessionContext(): SessionContext = current ?: startSession()

    private companion object {
        const val SESSION_COUNT_KEY = "session_count"
    }
}
