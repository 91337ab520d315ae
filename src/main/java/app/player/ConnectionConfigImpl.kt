/*
 * Implements ConnectionConfig, holding an image loader, placement repository and analytics
 * privately; it declares no members of its own.
 */
package app.player

import app.ads.api.Analytics
import app.ads.api.ConnectionConfig
import app.ads.api.PlacementRepository
import app.ads.image.ImageLoader

class ConnectionConfigImpl(
    private val imageLoader: ImageLoader,
    private val placementRepository: PlacementRepository,
    private val analytics: Analytics,
) : ConnectionConfig
