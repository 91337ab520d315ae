/*
 * Supplies ClockSource time from the device wall clock, which can jump if the user changes it.
 */
package app.player

import app.ads.api.ClockSource

class ClockSourceImpl : ClockSource {
    override fun nowMillis(): Long = System.currentTimeMillis()
}
