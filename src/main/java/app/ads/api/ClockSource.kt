/*
 * Implementations supply the current time in milliseconds through nowMillis.
 */
package app.ads.api

interface ClockSource {
    fun nowMillis(): Long
}
