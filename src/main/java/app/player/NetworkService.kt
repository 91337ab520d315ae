/*
 * Wraps a NetworkConfig privately; the class declares no members of its own.
 */
package app.player

import app.ads.core.NetworkConfig

class NetworkService(private val networkConfig: NetworkConfig)
