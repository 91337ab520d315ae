package mapping

import ad.creative.config.AdAsset.MediaAsset.ImageAsset
import ad.creative.config.AdAsset.MediaAsset.VideoAsset
import ad.creative.config.AssetResource.FilePathSource
import util.newUuid

/**
 * UI state of a native video: [videoUrl] is the prepared local file, [videoEmbed] the remote URL
 * streamed when there is none, [vastEmbed] the id keying the player and the tracking view.
 * [playing] carries the mute flag, [ready] the user's play intent, [showing] more than half visible.
 */
data class VideoUiState(
    val videoUrl: String?,
    val videoEmbed: String?,
    val vastEmbed: String,
    val playing: Boolean,
    val ready: Boolean,
    val showing: Boolean,
    val ended: Boolean,
    val position: Long,
)

/**
 * UI state of a native image: [image] is what the image view loads, [trackingUrl] the id keying the
 * tracking view.
 */
data class ImageUiState(
    val image: String?,
    val trackingUrl: String,
)

/**
 * Starts muted, wanting to play, not yet shown.
 */
fun initialVideoState(asset: VideoAsset): VideoUiState = VideoUiState(
    videoUrl = (asset.resource as? FilePathSource)?.path,
    videoEmbed = asset.url,
    vastEmbed = newUuid(),
    playing = true,
    ready = true,
    showing = false,
    ended = false,
    position = 0L,
)

/**
 * The prepared file when there is one, else the remote URL.
 */
fun initialImageState(asset: ImageAsset): ImageUiState = ImageUiState(
    image = asset.resource?.path ?: asset.url,
    trackingUrl = newUuid(),
)
