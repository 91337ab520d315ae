/*
 * Downloads an ad's local-file assets before display and remembers, per URL, where each one
 * landed, so the player can look up the file later.
 */
package app.player

import ad.creative.config.AdCreative
import ad.creative.config.AdResponse
import ad.creative.config.MediaFile
import ad.video.DeliveryMode
import app.ads.api.ConnectionConfig
import app.ads.api.EventQueue
import app.ads.locator.ServiceLocator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.util.concurrent.ConcurrentHashMap

class EventQueueImpl(
    private val connectionConfig: ConnectionConfig,
    private val responseParser: ResponseParser,
) : EventQueue {

    /**
     * Keyed by source URL, and a later prepare with the same URL replaces the entry.
     */
    private val files = ConcurrentHashMap<String, File>()

    override suspend fun prepare(ad: AdResponse) = withContext(Dispatchers.IO) {
        val dir = File(ServiceLocator.getComponent().getContext().cacheDir, ASSET_DIR).apply { mkdirs() }
        // distinct() downloads a URL shared by several creatives only once, and an exception from
        // any download ends prepare with the earlier entries already stored.
        ad.creatives.mapNotNull(::downloadUrl).distinct().forEach { url ->
            files[url] = responseParser.download(url, dir)
        }
    }

    /**
     * Returns null for a URL that was never prepared or whose file has since been removed from
     * disk.
     */
    override fun fileFor(url: String): File? = files[url]?.takeIf { it.exists() }

    /**
     * Progressive videos, images and HTML pages marked DownloadFile are downloaded; streaming
     * videos and streamed or remote HTML stay at their URL.
     */
    private fun downloadUrl(creative: AdCreative): String? = when (creative) {
        is AdCreative.VideoCreative -> creative.source.takeIf { creative.deliveryType == DeliveryMode.Progressive }
        is AdCreative.ImageCreative -> creative.source
        is AdCreative.HtmlCreative -> (creative.file as? MediaFile.DownloadFile)?.url
    }

    private companion object {
        const val ASSET_DIR = "adn_assets"
    }
}
