/*
 * Implements Session over a privacy source, network config and ad cache, declaring no members of
 * its own.
 */
package app.player

import app.ads.api.Session
import app.ads.core.NetworkConfig
import app.ads.data.AdCache
import source.PrivacySource

class SessionImpl(
    private val privacySource: PrivacySource,
    private val networkConfig: NetworkConfig,
    private val adCache: AdCache,
) : Session
