/*
 * Wraps a CoreConfig privately; the class declares no members of its own.
 */
package app.player

import app.ads.core.CoreConfig

class CoreService(private val coreConfig: CoreConfig)
