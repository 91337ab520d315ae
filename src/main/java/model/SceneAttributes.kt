/*
 * Derives the strings that diagnostics report for a scene or a native media asset. Also models an
 * asset's load outcome together with whether it was cached.
 */
package model

import ad.creative.config.AdAsset
import ad.creative.config.AdCreative
import ad.creative.config.AdResponse
import ad.creative.config.MediaFile
import ad.creative.config.sceneTypeOf

/**
 * The scene fields diagnostics report.
 */
object SceneAttributes {
    /**
     * HTML scenes report their file's URL.
     */
    fun assetUrl(scene: AdCreative): String? = when (scene) {
        is AdCreative.VideoCreative -> scene.source
        is AdCreative.ImageCreative -> scene.source
        is AdCreative.HtmlCreative -> scene.file.url
    }

    fun sceneType(scene: AdCreative): String = sceneTypeOf(scene)

    /**
     * A video reports its own delivery type, HTML is named by how its file arrives, and images
     * count as downloaded.
     */
    fun deliveryMode(scene: AdCreative): String? = when (scene) {
        is AdCreative.VideoCreative -> scene.deliveryType.value
        is AdCreative.HtmlCreative -> when (scene.file) {
            is MediaFile.DownloadFile -> "download"
            is MediaFile.StreamFile -> "streaming"
            is MediaFile.RemoteFile -> "remote"
        }
        is AdCreative.ImageCreative -> "download"
    }

    /** The ad's delivery mode is its first scene's. */
    fun deliveryMode(ad: AdResponse): String? = ad.creatives.firstOrNull()?.let(::deliveryMode)
}

/**
 * The native media asset fields diagnostics report.
 */
object AssetAttributes {
    fun sceneType(asset: AdAsset.MediaAsset): String = when (asset) {
        is AdAsset.MediaAsset.ImageAsset -> "image"
        is AdAsset.MediaAsset.VideoAsset -> "video"
    }

    /**
     * A local resource means download; this is the same test as isCached, so the two always agree.
     */
    fun deliveryMode(asset: AdAsset.MediaAsset): String =
        if (asset.resource != null) "download" else "streaming"

    fun isCached(asset: AdAsset.MediaAsset): Boolean = asset.resource != null
}

/**
 * A loaded asset's outcome and whether it came from the cache.
 */
sealed class AssetState {
    /**
     * Only ready assets are load results; failed and skipped assets sit beside them, so matching
     * on AssetLoadResult sees just the ready case.
     */
    sealed class AssetLoadResult : AssetState() {
        data class ReadyAsset(private val cacheStatus: CacheStatus) : AssetLoadResult() {
            fun cacheStatus(): CacheStatus = cacheStatus
        }
    }

    data class FailedAsset(private val cacheStatus: CacheStatus) : AssetState() {
        fun cacheStatus(): CacheStatus = cacheStatus
    }

    data class SkippedAsset(private val cacheStatus: CacheStatus) : AssetState() {
        fun cacheStatus(): CacheStatus = cacheStatus
    }
}

data class CacheStatus(val isCached: Boolean)
