/*
 * Implements ConnectionPool, holding an event buffer and image loader; it declares no members.
 */
package app.player

import app.ads.api.ConnectionPool
import app.ads.data.EventBuffer
import app.ads.image.ImageLoader

class ConnectionPoolImpl(
    private val eventBuffer: EventBuffer,
    private val imageLoader: ImageLoader,
) : ConnectionPool
