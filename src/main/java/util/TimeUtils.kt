package util

import java.time.Instant
import java.time.temporal.ChronoUnit

object TimeUtils {
    /**
     * The current UTC time in ISO-8601 form, to the millisecond (2026-01-31T12:00:00.123Z).
     */
    fun utcNow(): String = Instant.now().truncatedTo(ChronoUnit.MILLIS).toString()

    /**
     * Seconds elapsed since the given System.currentTimeMillis() value.
     */
    fun secondsSince(startMillis: Long): Double = (System.currentTimeMillis() - startMillis) / 1000.0
}
