package mapping

import ad.creative.config.AdAsset.MediaAsset.ImageAsset
import ad.creative.config.AdAsset.MediaAsset.VideoAsset
import ad.creative.config.AssetResource.FilePathSource
import util.newUuid

/**
 * UI state of a native video: [filePath] is the prepared local file, [streamUrl] the remote URL
 * streamed when there is none, [uuid] the id keying the player and the tracking view.
 * [muted] is the mute flag, [playRequested] the user's play intent, [showing] more than half visible.
 */
data class VideoUiState(
    val filePath: String?,
    val streamUrl: String?,
    val uuid: String,
    val muted: Boolean,
    val playRequested: Boolean,
    val showing: Boolean,
    val ended: Boolean,
    val position: Long,
)

/**
 * UI state of a native image: [image] is what the image view loads, [uuid] the id keying the
 * tracking view.
 */
data class ImageUiState(
    val image: String?,
    val uuid: String,
)

/**
 * Starts muted, wanting to play, not yet shown.
 */
fun initialVideoState(asset: VideoAsset): VideoUiState = VideoUiState(
    filePath = (asset.resource as? FilePathSource)?.path,
    streamUrl = asset.url,
    uuid = newUuid(),
    muted = true,
    playRequested = true,
    showing = false,
    ended = false,
    position = 0L,
)

/**
 * The prepared file when there is one, else the remote URL.
 */
fun initialImageState(asset: ImageAsset): ImageUiState = ImageUiState(
    image = asset.resource?.path ?: asset.url,
    uuid = newUuid(),
)
