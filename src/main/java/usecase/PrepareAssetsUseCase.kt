package usecase

import ad.controller.AdController
import ad.creative.config.AdCreative
import ad.creative.config.AppStoreData
import ad.creative.config.MediaFile
import ad.creative.config.SceneAsset
import ad.video.DeliveryMode
import android.app.Activity
import app.ads.api.EventQueue
import errors.AdError
import errors.AdErrorType
import java.io.File

/**
 * Gives each scene its asset from the files the ad's load downloaded: a local file, a URL to
 * stream, or an HTML page with its controller.
 */
internal class PrepareAssetsUseCase(private val eventQueue: EventQueue) {

    /**
     * Fails when a scene needs a downloaded file that is not there.
     */
    suspend fun prepare(activity: Activity, scene: AdCreative): Result<SceneAsset> = runCatching {
        when (scene) {
            is AdCreative.VideoCreative -> {
                val file = eventQueue.fileFor(scene.source)
                when {
                    file != null -> SceneAsset.LocalFile(file)
                    scene.deliveryType == DeliveryMode.Streaming -> SceneAsset.RemoteUrl(scene.source)
                    else -> throw missing(scene.source)
                }
            }

            is AdCreative.ImageCreative -> SceneAsset.LocalFile(downloaded(scene.source))

            is AdCreative.HtmlCreative -> when (val file = scene.file) {
                is MediaFile.DownloadFile -> SceneAsset.ImageAsset.Local(downloaded(file.url), AdController())
                is MediaFile.StreamFile, is MediaFile.RemoteFile -> SceneAsset.ImageAsset.Remote(file, AdController())
            }
        }
    }

    /** The local copy of the promoted app's icon, or its URL. */
    fun resolveUrl(promotedApp: AppStoreData): String? = promotedApp.iconUrl?.let { eventQueue.fileFor(it)?.absolutePath ?: it }

    /** Deletes the files the scene was shown from. */
    fun release(scene: AdCreative) {
        val url = when (scene) {
            is AdCreative.VideoCreative -> scene.source
            is AdCreative.ImageCreative -> scene.source
            is AdCreative.HtmlCreative -> scene.file.url
        }
        eventQueue.fileFor(url)?.delete()
    }

    private fun downloaded(url: String): File = eventQueue.fileFor(url) ?: throw missing(url)

    private fun missing(url: String) = AdError(AdErrorType.AssetDownloadError, "Asset not downloaded: $url")
}
