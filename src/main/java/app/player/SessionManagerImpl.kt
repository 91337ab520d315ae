/*
 * Implements SessionManager, holding an ad loader, connection pool, connection config and response
 * parser, and declares no members of its own.
 */
package app.player

import app.ads.api.ConnectionConfig
import app.ads.api.ConnectionPool
import app.ads.api.SessionManager
import app.ads.data.JsonAdLoader

class SessionManagerImpl(
    private val adLoader: JsonAdLoader,
    private val connectionPool: ConnectionPool,
    private val connectionConfig: ConnectionConfig,
    private val responseParser: ResponseParser,
) : SessionManager
